/*
 * Keeps decoded bitmaps in memory, keyed by picture address. An LruCache sized by its
 * ImageCacheParams drops the least recently used bitmaps when full. When the params turn the
 * memory cache off, lookups return null and additions are ignored.
 */
package com.welvidex.guiyiyun.common.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存，按图片地址保存解码后的图片
 */
public class ImageCache {

    private LruCache<String, Bitmap> memoryCache;
    private ImageCacheParams params;

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        // With memoryCacheEnabled false, memoryCache stays null. Both methods below check for
        // that.
        if (params.memoryCacheEnabled) {
            memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts bytes, to match memCacheSize, which is in bytes.
                    return bitmap.getByteCount();
                }
            };
        }
    }

    public ImageCacheParams getParams() {
        return params;
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return memoryCache == null ? null : memoryCache.get(url);
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (memoryCache != null && bitmap != null) {
            memoryCache.put(url, bitmap);
        }
    }

    /**
     * 缓存参数：解码的目标宽高，是否使用内存缓存
     */
    public static class ImageCacheParams {
        public int reqWidth = 0;
        public int reqHeight = 0;
        public boolean memoryCacheEnabled = true;
        /**
         * Computed for each new params object: one eighth of the heap limit, in bytes.
         */
        public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    }
}
