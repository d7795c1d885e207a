/*
 * Loads a local image file as a Bitmap. A null path returns null, and BitmapFactory also returns
 * null when the file is missing or cannot be decoded.
 */
package com.welvidex.share.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * 读取本地图片文件，文件不存在或无法解码时返回null
     */
    public static Bitmap getLocalBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
