/*
 * Turns text into a square QR code bitmap with the app logo drawn in its centre. craeteQRCODE asks
 * ZXing for a BitMatrix, copies it into a pixel array as black and white, and builds an ARGB
 * bitmap from it. drawLogo then paints the drawable resource given to the constructor over the
 * middle fifth. Any failure along the way, from encoding to loading the logo, ends in a null
 * result rather than an exception.
 */
package com.welvidex.guiyiyun.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成：把文字编码成二维码图片，中间放一个 logo
 */
public class DimensionCodeCreator {
    /**
     * Requested width and height in pixels. ZXing scales the modules to fill this size, so the
     * bitmap comes out 400×400.
     */
    private static final int QR_SIZE = 400;
    private final Context context;
    private final int logo;

    public DimensionCodeCreator(Context context, int logo) {
        this.context = context;
        this.logo = logo;
    }

    /**
     * 生成二维码，失败时返回 null
     */
    public Bitmap craeteQRCODE(String content) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // 高纠错等级，中间的 logo 遮住一部分仍能识别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Quiet-zone width in modules around the code. A value of 1 keeps the white border
            // thin.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: pixel (x, y) sits at y × width + x, the layout setPixels
                    // expects with a stride of width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            drawLogo(bitmap);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void drawLogo(Bitmap bitmap) {
        Drawable drawable = context.getResources().getDrawable(logo);
        // The logo spans one fifth of the code's width. For a 400-pixel code, size = 80, left =
        // (400 − 80) / 2 = 160 and top = 160, so the logo covers 160 to 240 on both axes.
        int size = bitmap.getWidth() / 5;
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(new Rect(left, top, left + size, top + size));
        drawable.draw(canvas);
    }
}
