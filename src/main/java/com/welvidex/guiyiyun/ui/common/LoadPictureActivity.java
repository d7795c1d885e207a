/*
 * Shows one picture full screen. The URL from the PicUrl extra is loaded by ImageWorker into a
 * PhotoView. The request uses the screen's pixel size with the memory cache turned off. The
 * progress bar shows when loading starts and hides when it finishes.
 */
package com.welvidex.guiyiyun.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.imagecache.ImageCache;
import com.welvidex.guiyiyun.common.imagecache.ImageWorker;
import com.welvidex.guiyiyun.ui.common.photoview.PhotoView;

public class LoadPictureActivity extends Activity {
    private static final String TAG = "LoadPictureActivity";
    private PhotoView mImageView;
    private ImageWorker mImageWorker;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_load_picture_activity);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // These params are registered under TAG before loadBitmap, so the load uses the display's
        // width and height and skips the memory cache.
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams();
        imageCacheParams.reqHeight = height;
        imageCacheParams.reqWidth = width;
        imageCacheParams.memoryCacheEnabled = false;

        mImageWorker = ImageWorker.newInstance(this);
        mImageWorker.addParams(TAG, imageCacheParams);

        mImageView = (PhotoView)this.findViewById(R.id.imageView);
        mProgressBar = (ProgressBar)this.findViewById(R.id.progressBar);

        // A missing extra gives a null URL, which goes to loadBitmap unchanged.
        String picUrl = getIntent().getStringExtra("PicUrl");
        mImageWorker.loadBitmap(picUrl, mImageView, new ImageWorker.OnImageLoadedListener() {
            @Override
            public void onImageLoadingStarted() {
                // These callbacks drive the progress bar only; the bitmap itself is set on
                // mImageView by the worker.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onImageLoaded() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
