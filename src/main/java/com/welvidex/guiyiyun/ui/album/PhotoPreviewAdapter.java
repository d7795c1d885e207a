/*
 * Supplies one full-page image view per photo id, decoding bitmaps off the main thread and holding
 * them in a byte-sized LRU cache. bindView either shows a cached bitmap at once, or shows a
 * progress bar and queues the id on LoadThread. LoadThread is a looper thread that decodes a
 * scaled, rotated bitmap, stores it in the cache and posts the id to mainHandler. handleMessage
 * then runs on the main thread, finds the view tagged with that id and fills it from the cache.
 * The constructor starts the thread, so the owner must call cancelThread and then recycle when it
 * is done.
 */
package com.welvidex.guiyiyun.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvidex.guiyiyun.R;

import java.util.List;
import java.util.Set;

public class PhotoPreviewAdapter extends BaseAdapter implements Handler.Callback {
    private static final String TAG = "PhotoPreviewAdapter";
    private final LayoutInflater inflater;
    private final Handler mainHandler;
    private final List<Long> items;
    private final LoadThread loadThread;
    private final LruCache<Long, Bitmap> memoryCache;
    private String itemPath = null;

    /**
     * Worker thread with its own Looper. Requests arrive as messages with the id in obj and are
     * decoded one at a time, in the order they were queued.
     */
    class LoadThread extends Thread implements Handler.Callback {
        private Handler threadHandler;
        private boolean stoped = false;

        /**
         * Blocks the caller on this thread's monitor until run publishes threadHandler and
         * notifies. If interrupted, it returns early with the handler possibly still null.
         */
        public void startThread() {
            super.start();
            synchronized (this) {
                while (threadHandler == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        /**
         * The flag stops results from being posted. Quitting the looper ends run and drops any
         * requests still queued, and interrupt also wakes a startThread that is still waiting.
         */
        public void stopThread() {
            stoped = true;
            if (threadHandler != null) threadHandler.getLooper().quit();
            this.interrupt();
        }

        /**
         * Requests made before the handler exists are ignored. The same id may be queued twice if
         * it is rebound before it loads, and the later decode simply replaces the cache entry.
         */
        public void loadBitmap(Long id) {
            if (threadHandler != null) {
                threadHandler.obtainMessage(0, id).sendToTarget();
            }
        }

        public void run() {
            Looper.prepare();
            synchronized (this) {
                threadHandler = new Handler(this); // startThread waits for it, so no request is dropped
                notifyAll();
            }
            Looper.loop();
        }

        /**
         * Runs on the loader thread. An OutOfMemoryError during decoding is caught so the thread
         * keeps serving; that id stays uncached and its progress bar stays visible.
         */
        public boolean handleMessage(Message msg) {
            try {
                Long id = (Long) msg.obj;
                Log.e(TAG, "handleMessage:" + id);
                Bitmap bitmap = createBitmap(id);
                if (bitmap != null) {
                    addBimap(id, bitmap);
                    if (!stoped) loadFinish(id);
                }
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
            return true;
        }

        /**
         * 压缩图片
         */
        private Bitmap createThumbnail(String path,boolean rotate){
            // The first pass reads only the image dimensions, without allocating pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // For a 90 or 270 degree photo the stored sides are swapped, so they are compared
            // against the view in upright form.
            int outWidth = rotate?options.outHeight:options.outWidth;
            int outHeight = rotate?options.outWidth:options.outHeight;
            double ratio;
            // Scales by the side that overshoots the view more. For a 4000x3000 photo in a
            // 1080x1920 view, 2920 beats 1080, so ratio is 4000/1080, about 3.70.
            if((outWidth-width)>(outHeight-height)){
                ratio = (double) outWidth / width;
            }else{
                ratio = (double) outHeight / height;
            }
            // Without a known view size the photo is decoded at full size.
            if (Double.isInfinite(ratio)) ratio = 1;
            float sampleSize = 1;
            // Picks the largest power of two not above ratio. For 3.70 the loop stops at 2, so the
            // photo is decoded at 2000x1500.
            for (; (sampleSize * 2) <= ratio; sampleSize *= 2) ;
            options.inSampleSize = (int) sampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }

        Bitmap rotateBitmap(Bitmap bm, int orientationDegree) {
            Matrix m = new Matrix();
            m.setRotate(orientationDegree, (float) bm.getWidth() / 2,(float) bm.getHeight() / 2);
            float targetX = 0, targetY = 0;
            // Rotating about the centre leaves the image offset. This moves its corner so it lands
            // inside the swapped-size canvas. For 90 degrees the corner goes to (h, 0), and for
            // 270 degrees to (0, w).
            if (orientationDegree == 90){
                targetX = bm.getHeight();
                targetY = 0;
            }else if (orientationDegree == 270){
                targetX = 0;
                targetY = bm.getWidth();
            }
            if(orientationDegree!=180){
                // Reads the translation produced by rotating about the centre. postTranslate then
                // adds the difference, so the final translation is exactly (targetX, targetY).
                final float[] values = new float[9];
                m.getValues(values);
                float x1 = values[Matrix.MTRANS_X];
                float y1 = values[Matrix.MTRANS_Y];
                m.postTranslate(targetX - x1, targetY - y1);
            }
            Bitmap bm1;
            if(orientationDegree!=180){
                // RGB_565 drops alpha and uses 2 bytes per pixel. For 90 and 270 degrees the
                // canvas takes the swapped size.
                bm1 = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.RGB_565);
            }else{
                bm1 = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
            }
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bm1);
            canvas.drawBitmap(bm, m, paint);
            // The source bitmap is recycled here, so callers must use only the returned one.
            bm.recycle();
            return bm1;
        }
        /**
         * Id 0 stands for the item at itemPath rather than a stored photo. If no path is found,
         * null is returned and the view keeps its progress bar.
         */
        private Bitmap createBitmap(long id) {
            String path;
            if (id == 0) {
                path = itemPath;
            } else {
                path = PhotoUtils.getPhotoPath(context, id);
            }
            int orientation = PhotoUtils.getOrientation(path);
            Bitmap bitmap;
            if (path == null) {
                bitmap = null;
            } else {
                bitmap = createThumbnail(path, orientation == 90 || orientation == 270);
                //根据旋转角度旋转图片
                if(orientation!=0 && bitmap != null) {
                    bitmap = rotateBitmap(bitmap, orientation);
                }
            }
            return bitmap;
        }
    }

    /**
     * bindView writes these on the main thread and createThumbnail reads them on the loader
     * thread. parent is the last ViewGroup bound and is what handleMessage searches.
     */
    private int width, height;
    private final Context context;
    private ViewGroup parent;

    public PhotoPreviewAdapter(Context context, List<Long> items) {
        this.context = context;
        this.items = items;
        loadThread = new LoadThread();
        mainHandler = new Handler(this);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The limit is in bytes, matching sizeOf below. A 256 MB heap gives a cache of 32 MB.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<Long, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Long key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, Long key, Bitmap oldValue, Bitmap newValue) {
                // Only explicitly removed bitmaps are recycled here. Replaced ones may still be on
                // screen and are left to the garbage collector. Evicted ones may
                // still be on screen, so recycleOldBitmap frees them when their view is rebound.
                if (!evicted && oldValue != null && newValue == null) {
                    oldValue.recycle();
                }
            }
        };
        // Returns only once the loader's handler exists.
        loadThread.startThread();
    }

    //回收内存
    public void recycle(){
        // Iterates over a snapshot copy because entries are removed during the loop. Each remove
        // reaches entryRemoved with evicted false and no new value, so each bitmap is recycled.
        Set<Long> keys = memoryCache.snapshot().keySet();
        for(Long id:keys){
            memoryCache.remove(id);
        }
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public void cancelThread() {
        loadThread.stopThread();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The list element is the id itself, so a page position maps straight to its photo id.
     */
    public long getItemId(int i) {
        return items.get(i);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled views are rebound, and bindView releases whatever image they still hold.
        if (view == null) view = newView(i);
        bindView(view, i, viewGroup);
        return view;
    }

    private View newView(int i) {
        // The view is inflated without a root, so fill-parent layout params are set explicitly.
        View view = inflater.inflate(R.layout.album_photo_preview_item_layout, null);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    //回收旧的图片
    private void recycleOldBitmap(ImageView imageView, Long oldId) {
        // A null oldId means a freshly inflated view. Otherwise the shown bitmap is recycled only
        // if its id has left the cache; while it is cached, the cache owns it.
        if(oldId!=null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmapOld = ((BitmapDrawable) drawable).getBitmap();
                if (bitmapOld != null) {
                    if (!memoryCache.snapshot().containsKey(oldId)) {
                        bitmapOld.recycle();
                    }
                }
            }
        }
    }


    private void bindView(View view, int i, ViewGroup viewGroup) {
        Log.d(TAG, "bindView  " + i);
        width = viewGroup.getWidth();
        height = viewGroup.getHeight();
        parent = viewGroup;
        Long id = (Long) getItem(i);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Must run before setTag and setImageBitmap, while the tag still holds the old id and the
        // view still holds the old bitmap.
        recycleOldBitmap(imageView, (Long) view.getTag());
        // The tag lets handleMessage find this view once its id has loaded.
        view.setTag(id);
        Bitmap bitmap = getBitmap(id);
        imageView.setImageBitmap(bitmap);
        if (bitmap != null) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The bitmap arrives later through handleMessage.
            loadThread.loadBitmap(id);
        }
    }

    /**
     * Runs on the main thread. If no view carries this id any more, nothing changes and the bitmap
     * stays cached for the next bind; if it was evicted meanwhile, the progress bar stays.
     */
    public boolean handleMessage(Message message) {
        long id = (Long) message.obj;
        // The long is boxed, and the tag lookup compares by equals, so equal ids match.
        View view = parent.findViewWithTag(id);
        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            Bitmap bitmap = getBitmap(id);
            if (bitmap != null) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            imageView.setImageBitmap(bitmap);
        }
        return true;
    }

    /**
     * Synchronized on the adapter together with addBimap, so the main thread's gets and the
     * loader's puts never interleave.
     */
    private synchronized Bitmap getBitmap(Long id) {
        return memoryCache.get(id);
    }

    private synchronized void addBimap(Long id, Bitmap bitmap) {
        memoryCache.put(id, bitmap);
    }

    /**
     * Hands the id to the main thread, where handleMessage fills the matching view.
     */
    private void loadFinish(Long id) {
        if (mainHandler != null) mainHandler.obtainMessage(0, id).sendToTarget();
    }
}
