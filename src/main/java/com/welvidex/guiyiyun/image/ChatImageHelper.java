package com.welvidex.guiyiyun.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of a chat and of a share: decoding a picture file at a size that fits in memory, and
 * copies of picked pictures made small enough to send, kept in a cache folder until clearCache().
 */
public class ChatImageHelper {
    private static final String TAG = "ChatImageHelper";
    /** Longest side of a decoded or prepared picture, in pixels. */
    private static final int MAX_SIDE = 1280;
    private static File cacheDir;

    /**
     * Decodes the picture file, scaled down by a power of two to at most MAX_SIDE; null when the
     * file is no picture (an empty or broken download).
     */
    public static Bitmap decodeImage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * A copy of the picked picture to send: decoded at most MAX_SIDE and written as JPEG in the
     * chat cache folder. Its path, or the given path when it cannot be decoded or written.
     */
    public static String prepareImage(Context context, String path) {
        Bitmap bitmap = decodeImage(path);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(context.getCacheDir(), "chat");
        dir.mkdirs();
        cacheDir = dir;
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("chat", ".jpg", dir);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败", e);
            return path;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /** Deletes the copies that prepareImage made. */
    public static void clearCache() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
