/*
 * Encodes a bitmap as lossless PNG bytes; PNG ignores the quality value of 100. When needRecycle
 * is true the source bitmap is recycled after compressing, so the caller must not use it
 * afterwards.
 */
package com.welvidex.share.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * 将图片压缩为PNG字节数组（微信缩略图用），needRecycle为true时回收原图
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
