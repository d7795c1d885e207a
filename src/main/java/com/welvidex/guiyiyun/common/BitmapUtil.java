package com.welvidex.guiyiyun.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具：省内存地读取图片资源，把应用图标存成图片文件（分享时用）。
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    /** Size of a drawable that has no size of its own (a shape) when it is drawn to a bitmap. */
    private static final int DEFAULT_SIZE = 144;

    /**
     * Reads a picture resource as an RGB_565 bitmap (half the memory of ARGB_8888). A drawable
     * that is not a picture file is drawn into a bitmap instead.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        return bitmap != null ? bitmap : drawableToBitmap(context, resId);
    }

    /**
     * Writes the drawable resId (the app's logo) as a PNG file at path, which the share SDKs take
     * as the picture of a share.
     */
    public static void setLogoBitmap(Context context, int resId, String path) {
        Bitmap bitmap = drawableToBitmap(context, resId);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }
        bitmap.recycle();
    }

    private static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
