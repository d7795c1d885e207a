/*
 * Adapter for the consultation detail grid of pictures. It turns each relative picture URL into a
 * square thumbnail loaded by a Volley ImageLoader built on the application's request queue. The
 * constructor registers the adapter as the grid's item click listener. A tap opens
 * LoadPictureActivity with the full image URL and stops audio in the owning ConsultDetailActivity,
 * which is why the context must be that class.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.appclient.AppClient;
import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BitmapCacheUtil;
import com.welvidex.guiyiyun.ui.common.LoadPictureActivity;
import com.welvidex.guiyiyun.ui.common.NoScrollGridView;

import java.lang.reflect.Field;
import java.util.List;

public class ConsultDetailPictureAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater minflater = null;
    private ConsultDetailActivity mcontext = null;
    private final NoScrollGridView mgridView;

    private List<String> pictureUrls;
    private int mposition;
    /**
     * Side length of each square cell in pixels; worked out lazily from the grid's width and
     * recomputed while it is still 0 or less.
     */
    private int squareWidth;
    private AppClient appClient;
    private ImageLoader imageLoader;

    /**
     * The constructor with context.
     *
     * @param context the context
     */
    public ConsultDetailPictureAdapter(ConsultDetailActivity context, NoScrollGridView gridView, List<String> pictureUrls, AppClient appClient) {
        minflater = LayoutInflater.from(context);
        mcontext = context;
        mgridView = gridView;
        this.pictureUrls = pictureUrls;
        this.appClient = appClient;
        RequestQueue mQueue = ((GopharApplication) mcontext.getApplicationContext()).getRequestQueue();
        // Each adapter gets its own ImageLoader with a new BitmapCacheUtil, separate from the one
        // the activity uses for the avatar.
        imageLoader = new ImageLoader(mQueue, new BitmapCacheUtil());
        mgridView.setOnItemClickListener(this);
    }

    public AppClient getAppClient() {
        return appClient;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty grid.
        return pictureUrls == null ? 0 : pictureUrls.size();
    }

    @Override
    public Object getItem(int position) {
        mposition = position;
        return pictureUrls.get(mposition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Width is read when the first cell is requested, since the grid has a size by then.
        // Example: width 720, 3 columns, spacing 12 gives (720 - 2*12) / 3 = 232. If reading
        // spacing by reflection fails, spacing is treated as 0.
        if (squareWidth <= 0) {
            int spacing = 0;
            int numOfColumn = mgridView.getNumColumns();
            try {
                Field field = GridView.class.getDeclaredField("mHorizontalSpacing");
                field.setAccessible(true);
                spacing = field.getInt(mgridView);
            } catch (Exception e) {
            }
            squareWidth = (mgridView.getWidth() - (numOfColumn - 1) * spacing) / numOfColumn;
        }
        View v = null;
        if (convertView == null) {
            // Inflated with no parent, so the square layout params are set here. Recycled views
            // keep the params they were first given.
            v = minflater.inflate(R.layout.grid_view_list_item, null);
            v.setLayoutParams(new AbsListView.LayoutParams(squareWidth, squareWidth));
        } else {
            v = convertView;
        }
        final NetworkImageView imgView = (NetworkImageView) v.findViewById(R.id.imgview);
        imgView.setDefaultImageResId(R.drawable.default_pic);
        imgView.setErrorImageResId(R.drawable.default_pic);
        // The thumbnail is requested with second argument 1, while a tap asks for the same path
        // with 0.
        imgView.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(pictureUrls.get(position), 1), imageLoader);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(mcontext, LoadPictureActivity.class);
        intent.putExtra("PicUrl", getAppClient().getImageHttpAbsoluteUrl(pictureUrls.get(position), 0));
        mcontext.startActivity(intent);
        // Audio is stopped as the picture viewer opens.
        mcontext.stopMediaPlayer();
    }
}
