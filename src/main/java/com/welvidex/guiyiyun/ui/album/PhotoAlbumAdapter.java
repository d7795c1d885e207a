/*
 * Backs the album grid. A CursorLoader queries MediaStore for images wider than 400 pixels, newest
 * first, and the ids are stored after a leading 0 that stands for the camera tile. Cells are
 * square, with their side computed from the grid's width, and each shows a center-cropped
 * thumbnail. Thumbnails are decoded by AsyncTasks only for the visible range and only while
 * scrolling is idle, then kept in an LruCache keyed by id. A finished task finds its cell through
 * the ImageView tag, which is set to the id. Selection is a set of ids, capped by AlbumConfig's
 * limit in the checkbox handler and reported to a single listener.
 */
package com.welvidex.guiyiyun.ui.album;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvidex.guiyiyun.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册适配器
 */
public class PhotoAlbumAdapter extends BaseAdapter
        implements AbsListView.OnScrollListener, LoaderManager.LoaderCallbacks<Cursor>,
                    CompoundButton.OnCheckedChangeListener {

    public static final int MAX_SELECTED_ITEM = 9;
    private static final String TAG = PhotoAlbumAdapter.class.getSimpleName();
    public interface OnSelectedChangeListener{
        void onSelectedChanged(int selectedCount);
    }

    /**
     * The grid sends no idle event when it first shows, so the first onScroll with visible cells
     * starts loading. The flag is set again after each query result.
     */
    private boolean isFirstEnter = true;

    /**
     * The last visible range from onScroll, used once scrolling stops.
     */
    private int firstVisibleItem;
    private int visibleItemCount;

    /**
     * Running thumbnail tasks, so that a scroll or onDestroy can cancel them. Tasks are added and
     * removed only on the UI thread, in loadBitmaps and onPostExecute.
     */
    private final Set<BitmapWorkerTask> taskCollection;

    /**
     * Index 0 always holds 0L for the camera tile once loaded; the MediaStore ids follow.
     */
    private final List<Long> items;

    private final Set<Long> selectedItems;

    private final Context context;

    private final LayoutInflater inflater;

    private final GridView gridView;

    private final LruCache<Long, Bitmap> memoryCache;

    /**
     * Side of a grid cell in pixels. It stays 0 until the first getView.
     */
    private int squareWidth;

    private OnSelectedChangeListener onSelectedChangeListener;

    private class Holder{
        Long id;
        CheckBox checkBox;
        View selectedView;
        ImageView imageView;
    }

    public PhotoAlbumAdapter(final Context context, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
        this.gridView.setOnScrollListener(this);

        taskCollection = new HashSet<>();
        selectedItems = new HashSet<>();
        items = new ArrayList<>();

        // Both the budget and sizeOf are in bytes, so the cache may use an eighth of the heap; a
        // 256 MiB heap gives 32 MiB.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        memoryCache = new LruCache<Long, Bitmap>(cacheSize){

            @Override
            protected int sizeOf(Long key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }

            @Override
            protected void entryRemoved (boolean evicted, Long key, Bitmap oldValue, Bitmap newValue) {
                // Only bitmaps removed explicitly, by remove or a replacing put, are recycled;
                // evicted ones are left alone.
                if(!evicted && oldValue != null) //evicted,被系统回收的
                    oldValue.recycle();
            }

        };
    }

    /**
     * The snapshot copy lets entries be removed during the loop. Each remove recycles its bitmap
     * through entryRemoved, so call this only when no cell still shows them.
     */
    public void recycle() {
        Set<Long> keys = memoryCache.snapshot().keySet();
        for (Long id : keys) {
            memoryCache.remove(id);
        }
    }

    /**
     * Returns the live set, not a copy, so a caller's changes alter the adapter's selection.
     */
    public Set<Long> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Uses the grid's newest-first order, which the unordered set cannot give.
     */
    public List<Long> getSelectedListItems(){
        List<Long> list = new ArrayList<>();
        for(Long id : items){
            if(selectedItems.contains(id))
                list.add(id);
        }
        return list;
    }

    /**
     * Replaces the whole selection without a limit check. The listener fires only when the count
     * differs: going from 3 ids to 3 different ids fires nothing, because the label would not
     * change.
     */
    public void setSelectedItems(long[] ids){
        if(ids.length != selectedItems.size() && onSelectedChangeListener != null)
            onSelectedChangeListener.onSelectedChanged(ids.length);
        selectedItems.clear();
        for(long id : ids){
            selectedItems.add(id);
        }
        notifyDataSetChanged();
    }

    public void addSelectedItems(long[] ids){
        // The limit is checked only before adding, so a large ids array can push the count past
        // the album's limit (AlbumConfig).
        if(selectedItems.size() < AlbumConfig.getLimit()) {
            for (long id : ids)
                selectedItems.add(id);
            if (onSelectedChangeListener != null)
                onSelectedChangeListener.onSelectedChanged(selectedItems.size());
            notifyDataSetChanged();
        }
    }

    public List<Long> getItems() {
        // A view backed by items without the camera entry. It needs the loader to have delivered
        // at least the sentinel, since subList(1, 0) on an empty list throws.
        return items.subList(1, items.size());
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Computed once, on the first call. The grid's horizontal spacing is read by reflection
        // and stays 0 if that fails. For a width of 1080, 3 columns and a spacing of 6, the side
        // is (1080 - 12) / 3 = 356.
        if(squareWidth <= 0){
            int horizontalSpacing = 0;
            int numColumns = gridView.getNumColumns();
            try {
                Field f = GridView.class.getDeclaredField("mHorizontalSpacing");
                f.setAccessible(true);
                horizontalSpacing = f.getInt(gridView);
            } catch (Exception e) {}
            squareWidth = (gridView.getWidth() - (numColumns - 1) * horizontalSpacing) / numColumns;
        }

        View view;
        // There is one view type, so a recycled view can belong to either kind. The camera tile's
        // root is a LinearLayout and a photo cell's is not, so that check decides whether the view
        // can be reused.
        if(position == 0){
            if(convertView == null || !(convertView instanceof LinearLayout)){
                view = inflater.inflate(R.layout.album_photo_album_item_camera_layout, null);
                view.setLayoutParams(new AbsListView.LayoutParams(squareWidth, squareWidth));
            }
            else {
                view = convertView;
            }
        }
        else {
            if(convertView == null || convertView instanceof  LinearLayout)
                view = newView(position);
            else
                view = convertView;
            // Recycled photo cells are always rebound, because the position and id may differ.
            bindView(view, position);
        }
        return view;
    }

    private View newView(int position) {
        View view = inflater.inflate(R.layout.album_photo_album_item_layout, null);
        view.setLayoutParams(new AbsListView.LayoutParams(squareWidth, squareWidth));
        Holder holder = new Holder();
        view.setTag(holder);
        holder.checkBox = (CheckBox)view.findViewById(R.id.checkBox);
        holder.selectedView = view.findViewById(R.id.selectedView);
        holder.imageView = (ImageView)view.findViewById(R.id.imageView);
        // The id is still null when the cell is created, so the change handler does nothing until
        // bindView assigns one.
        holder.id = null;
        // Every checkbox shares this adapter as its listener. The handler finds the Holder through
        // the checkbox's parent, so the checkbox must be a direct child of the tagged root.
        holder.checkBox.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Holder holder = (Holder) ((View)buttonView.getParent()).getTag();
        if (holder.id != null) {
            if (isChecked) {
                // Reached when bindView re-checks a cell whose id is already selected.
                if(selectedItems.contains(holder.id)){/*已经选中，只显示选中标记*/
                    holder.selectedView.setVisibility(View.VISIBLE);
                }
                else {
                    // At the limit (AlbumConfig) the check is reverted; that nested call takes the
                    // unchecked branch, which does not alter the selection because the id is
                    // absent.
                    if(selectedItems.size() < AlbumConfig.getLimit()) {
                        selectedItems.add(holder.id);
                        holder.selectedView.setVisibility(View.VISIBLE);
                        if(onSelectedChangeListener != null)
                            onSelectedChangeListener.onSelectedChanged(selectedItems.size());
                    }
                    else{
                        Toast.makeText(context, String.format("最多选择%d张图片",
                                AlbumConfig.getLimit()), Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(false);
                    }
                }
            } else {
                // The id is removed only if present, so a check undone at the limit changes
                // nothing and notifies nobody.
                if(selectedItems.contains(holder.id)){
                    selectedItems.remove(holder.id);
                    if(onSelectedChangeListener != null)
                        onSelectedChangeListener.onSelectedChanged(selectedItems.size());
                }
                holder.selectedView.setVisibility(View.GONE);
            }
        }
    }

    private void bindView(View view, int position){
        Holder holder = (Holder)view.getTag();
        holder.id = getItemId(position);
        // The id is set before setChecked so the change handler updates selectedView for this id.
        // The listener runs only on a real state change, and otherwise selectedView already
        // matches the checkbox.
        holder.checkBox.setChecked(selectedItems.contains(holder.id));
        // A finished task finds its cell by this tag, so a cell rebound to another id no longer
        // matches an older task.
        holder.imageView.setTag(holder.id);
        Bitmap bitmap = getBitmapFromMemoryCache(holder.id);
        if (bitmap != null) { // 内存中找到图片，直接设置
            holder.imageView.setImageBitmap(bitmap);
        } else {
            // The placeholder stays until an idle scroll loads the bitmap.
            holder.imageView.setImageResource(R.drawable.album_thumbnail_empty_photo);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starting to scroll cancels every task. cancel(false) lets a running decode finish, but
        // its result is neither cached nor shown.
        if (scrollState == SCROLL_STATE_IDLE) {
            loadBitmaps(firstVisibleItem, visibleItemCount);
        } else {
            cancelAllTasks();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        if (isFirstEnter && visibleItemCount > 0) {
            loadBitmaps(firstVisibleItem, visibleItemCount);
            isFirstEnter = false;
        }
    }

    /**
     * 先从缓存中取出bitmap，如果没有再开启线程加载
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            // Covers positions firstVisibleItem through firstVisibleItem + visibleItemCount - 1
            // and skips id 0. Any exception, such as an index beyond the current items, stops the
            // rest of the loop.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                Long id = getItemId(i);
                Bitmap bitmap = getBitmapFromMemoryCache(id);
                if (id != 0 && bitmap == null) {
                    BitmapWorkerTask task = new BitmapWorkerTask();
                    taskCollection.add(task);
                    task.execute(id);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 创建cursorLoader加载宽度大于400的图片
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Only _ID is read from the results.
        String[] projections = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED};
        String where = MediaStore.Images.Media.WIDTH + " > 400";

        CursorLoader cursorLoader = new CursorLoader(
                context,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projections,
                where,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        return cursorLoader;
    }

    /**
     * 加载完成后取出的图片结果集
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Rebuilds the list from scratch. For an empty cursor moveToFirst fails and isAfterLast is
        // true, which leaves only the camera entry.
        if (cursor != null && cursorLoader != null){
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);

            items.clear();
            items.add(0L);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                items.add(cursor.getLong(columnIndex));
                cursor.moveToNext();
            }

            isFirstEnter = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {

        private Long id;

        /**
         * Decodes twice: first for bounds, then subsampled by the shorter side divided by the
         * target width, using integer division. For 3000x4000 and a width of 356, 3000 / 356 = 8,
         * so the decoder reduces by 8 and gives 375x500. The width must be positive.
         */
        Bitmap createThumbnail(final String path, final int width) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int minSize = Math.min(options.outHeight, options.outWidth);
            if(minSize > width){
                int scale = minSize / width;
                options.inSampleSize = scale;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }

        Bitmap createDrawable(long id, int width){
            Bitmap ret = null;
            // Prefers the stored thumbnail path and falls back to the full photo; if neither
            // exists the result is null.
            String path = PhotoUtils.getPhotoThumbPath(context, id);
            if(TextUtils.isEmpty(path))
                path = PhotoUtils.getPhotoPath(context, id);
            if(!TextUtils.isEmpty(path)){
                int rotated = PhotoUtils.getOrientation(path);
                Bitmap src = createThumbnail(path, width);
                if(src != null){
                    Matrix matrix = new Matrix();
                    int offsetX = 0;
                    int offsetY = 0;
                    int srcWidth;
                    int srcHeight;
                    int size;
                    // Crops the centered square of the shorter side. For 375x500 that gives
                    // offsetY = (500 - 375) / 2 = 62 and a side of 375, and the scale is 356 / 375
                    // ≈ 0.95. Rotation by the angle PhotoUtils reports pivots on the square's
                    // center.
                    size = srcWidth = src.getWidth();
                    if(srcWidth > (srcHeight = src.getHeight())){
                        offsetX = (srcWidth - srcHeight) / 2;
                        size = srcHeight;
                    }
                    else{
                        offsetY = (srcHeight - srcWidth) / 2;
                    }
                    float scale = (float) width / size;
                    if(rotated != 0)
                        matrix.postRotate(rotated, size / 2.0f, size / 2.0f);
                    matrix.postScale(scale, scale);
                    ret = Bitmap.createBitmap(src, offsetX, offsetY, size, size, matrix, true);
                    // createBitmap can return the source itself, so the source is recycled only
                    // when a new bitmap was made.
                    if (ret != src)
                        src.recycle();
                }
            }
            return ret;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            id = params[0];
            // Reads squareWidth from the background thread; it was set in getView before any load
            // began.
            return createDrawable(id, squareWidth);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                addBitmapToMemoryCache(id, bitmap);
                // Null when the cell has scrolled away or been rebound to another id, in which
                // case the bitmap is only cached.
                ImageView imageView = (ImageView) gridView.findViewWithTag(id);
                if (imageView != null && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            taskCollection.remove(this);
        }
    }

    /**
     * When two tasks finish for the same id, the first bitmap stays cached.
     */
    public void addBitmapToMemoryCache(Long key, Bitmap bitmap) {
        if (getBitmapFromMemoryCache(key) == null)
            memoryCache.put(key, bitmap);
    }

    public Bitmap getBitmapFromMemoryCache(Long key) {
        return memoryCache.get(key);
    }

    /**
     * The set is cleared here because a cancelled task skips onPostExecute, where it would
     * otherwise remove itself.
     */
    public void cancelAllTasks() {
        if (taskCollection != null) {
            for (BitmapWorkerTask task : taskCollection) {
                task.cancel(false);
            }
            taskCollection.clear();
        }
    }


}
