/*
 * Serves as Volley's in-memory picture cache, keyed by URL and backed by an LruCache that evicts
 * the least recently used bitmaps once their total byte size passes the limit.
 */
package com.welvidex.guiyiyun.common;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片加载的内存缓存：最近用过的图片留在内存里，总大小不超过应用可用内存的八分之一。
 */
public class BitmapCacheUtil implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache;

    public BitmapCacheUtil() {
        // Measured in bytes. For example, a 256 MB heap limit gives a cache of 32 MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Returns bytes, so sizes sum in the same unit as maxSize. A 100×100 ARGB_8888
                // bitmap counts as 400 × 100 = 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
