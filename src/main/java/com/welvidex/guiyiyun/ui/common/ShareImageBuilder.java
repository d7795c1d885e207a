package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.welvidex.guiyiyun.common.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a share picture: texts and pictures on a background picture, at pixel positions of that
 * background; build() writes it as a PNG file in the cache folder. Wrapped and price texts are placed from the
 * start of the last line of the wrapped or price text before them (the first from the top left corner).
 */
public class ShareImageBuilder {
    private static final String TAG = "ShareImageBuilder";
    private final Context context;
    private final Bitmap bitmap;
    private final Canvas canvas;
    private int cursorX, cursorY;

    public ShareImageBuilder(Context context, int backgroundRes) {
        this.context = context;
        bitmap = BitmapUtil.readBitMap(context, backgroundRes).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
    }

    private Paint textPaint(int size, int color, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return paint;
    }

    /** Text whose baseline starts at (x, y). */
    public void drawText(String text, int size, int color, int x, int y) {
        canvas.drawText(text, x, y, textPaint(size, color, false));
    }

    /** Text centred vertically in the box, placed horizontally by align (LEFT, CENTER or RIGHT). */
    public void drawCenteredText(String text, int size, int color, boolean bold, int left, int top,
                                 int right, int bottom, Paint.Align align) {
        Paint paint = textPaint(size, color, bold);
        paint.setTextAlign(align);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = align == Paint.Align.LEFT ? left : align == Paint.Align.RIGHT ? right : (left + right) / 2f;
        float y = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, x, y, paint);
    }

    /** A picture resource with its top left corner at (x, y). */
    public void drawImage(int res, int x, int y) {
        Bitmap image = BitmapUtil.readBitMap(context, res);
        canvas.drawBitmap(image, x, y, null);
        image.recycle();
    }

    /** A picture scaled into the box with its top left corner at (x, y). */
    public void drawBitmap(Bitmap image, int x, int y, int width, int height) {
        canvas.drawBitmap(image, null, new Rect(x, y, x + width, y + height), null);
    }

    /** A picture at its own size with its top left corner at (x, y); nothing when there is none. */
    public void drawBitmap(Bitmap image, int x, int y) {
        if (image != null) {
            canvas.drawBitmap(image, x, y, null);
        }
    }

    /**
     * Text wrapped in lines of the width, at most maxLines (the last one cut with "…"), its first baseline
     * (dx, dy) from the last line of the text before.
     */
    public void drawWrappedText(String text, int size, int color, int maxLines, boolean bold, int dx, int dy,
                                int width) {
        drawLines(text, textPaint(size, color, bold), maxLines, dx, dy, width);
    }

    /** A struck-through price, placed and wrapped as drawWrappedText. */
    public void drawPriceText(String text, int size, int color, int maxLines, boolean bold, int dx, int dy,
                              int width) {
        Paint paint = textPaint(size, color, bold);
        paint.setStrikeThruText(true);
        drawLines(text, paint, maxLines, dx, dy, width);
    }

    private void drawLines(String text, Paint paint, int maxLines, int dx, int dy, int width) {
        cursorX += dx;
        cursorY += dy;
        int start = 0;
        for (int line = 0; line < maxLines && start < text.length(); line++) {
            int n = paint.breakText(text, start, text.length(), true, width, null);
            if (n <= 0) {
                break;
            }
            String part = text.substring(start, start + n);
            start += n;
            if (line == maxLines - 1 && start < text.length()) {
                part = part.substring(0, part.length() - 1) + "…";
            }
            if (line > 0) {
                cursorY += (int) paint.getFontSpacing();
            }
            canvas.drawText(part, cursorX, cursorY, paint);
        }
    }

    /** Writes the picture as a PNG file; its path, or null when it cannot be written. */
    public String build() {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("share", ".png", dir);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "保存分享图片失败", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }
}
