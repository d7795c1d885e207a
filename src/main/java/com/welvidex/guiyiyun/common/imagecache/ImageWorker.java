/*
 * Loads pictures from HTTP addresses into ImageViews. loadBitmap first checks the ImageCache; on a
 * miss it downloads and decodes on an AsyncTask and shows the result on the UI thread. decode
 * reads the picture's size first, then picks a power-of-two sample so the decoded bitmap stays at
 * or above the cache params' target width and height. The listener hears when loading starts, on a
 * miss only, and when it ends, even when the load fails.
 */
package com.welvidex.guiyiyun.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络加载图片：按缓存参数的宽高缩小解码，显示到ImageView
 */
public class ImageWorker {

    private static final String TAG = "ImageWorker";

    private Context context;
    /**
     * Default params have a target width and height of 0, which turns off down-sampling in decode.
     */
    private ImageCache imageCache = new ImageCache(new ImageCache.ImageCacheParams());

    private ImageWorker(Context context) {
        this.context = context;
    }

    public static ImageWorker newInstance(Context context) {
        return new ImageWorker(context);
    }

    /**
     * 设置之后加载图片使用的缓存参数
     */
    public void addParams(String key, ImageCache.ImageCacheParams params) {
        // Replaces the whole cache. Bitmaps cached before this call are gone, and later loads use
        // the new sizes and memory setting.
        imageCache = new ImageCache(params);
    }

    public void loadBitmap(final String url, final ImageView imageView, final OnImageLoadedListener listener) {
        Bitmap cached = imageCache.getBitmapFromMemCache(url);
        if (cached != null) {
            // A cache hit is shown at once on the calling thread, and the listener gets only
            // onImageLoaded, not onImageLoadingStarted.
            imageView.setImageBitmap(cached);
            if (listener != null) {
                listener.onImageLoaded();
            }
            return;
        }
        if (listener != null) {
            listener.onImageLoadingStarted();
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Any download or decode error becomes a null bitmap, so the failure reaches
                    // onPostExecute as a null value and not as an exception.
                    return decode(download(url));
                } catch (Exception e) {
                    Log.e(TAG, "load " + url + ": " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // On failure the ImageView keeps whatever it showed before. onImageLoaded still
                // fires, so a caller's progress indicator always stops.
                if (bitmap != null) {
                    imageCache.addBitmapToCache(url, bitmap);
                    imageView.setImageBitmap(bitmap);
                }
                if (listener != null) {
                    listener.onImageLoaded();
                }
            }
        }.execute();
    }

    private byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts in milliseconds: 10 s to connect, 20 s for each read. When a timeout hits,
        // doInBackground catches the exception.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns −1 at the end of the stream. The > 0 test stops there.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private Bitmap decode(byte[] data) {
        ImageCache.ImageCacheParams params = imageCache.getParams();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int inSampleSize = 1;
        if (params.reqWidth > 0 && params.reqHeight > 0) {
            // The sample doubles while the next size would still meet both targets. For example, a
            // 2000×1500 picture with targets of 400×300 goes 1 → 2 (1000×750) → 4 (500×375), stops
            // before 8 (250 < 400), and decodes at 500×375.
            while (options.outWidth / (inSampleSize * 2) >= params.reqWidth
                    && options.outHeight / (inSampleSize * 2) >= params.reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Both callbacks run on the UI thread, since loadBitmap is called there and onPostExecute runs
     * there.
     */
    public interface OnImageLoadedListener {
        void onImageLoadingStarted();

        void onImageLoaded();
    }
}
