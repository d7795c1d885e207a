/*
 * Looks up image file paths in MediaStore by image id, and reads a photo's rotation from its EXIF
 * orientation tag. The full-image and thumbnail lookups share queryPath, which returns the single
 * requested column of the first matching row, or null.
 */
package com.welvidex.guiyiyun.ui.album;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.provider.MediaStore;

/**
 * 相片工具：从 MediaStore 取相片路径和缩略图路径，从 EXIF 取旋转角度
 */
public class PhotoUtils {

    /**
     * 相片文件路径，查不到时返回 null
     */
    public static String getPhotoPath(Context context, long id) {
        return queryPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, id);
    }

    /**
     * 缩略图文件路径，没有缩略图时返回空串
     */
    public static String getPhotoThumbPath(Context context, long id) {
        String path = queryPath(context, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID, id);
        return path == null ? "" : path;
    }

    private static String queryPath(Context context, android.net.Uri uri, String column, String idColumn, long id) {
        Cursor cursor = null;
        try {
            // The id is bound as a selection argument rather than placed into the selection text.
            cursor = context.getContentResolver().query(uri, new String[]{column},
                    idColumn + " = ?", new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * 相片的旋转角度(0/90/180/270)，路径为空或读不到 EXIF 时为 0
     */
    public static int getOrientation(String path) {
        if (path == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL. Every other value, including the mirrored
            // orientations, falls through to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
