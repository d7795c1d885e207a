package com.welvidex.guiyiyun.ui.album;

/**
 * 相册选择设置：调用者在打开相册前设置最多可选的图片数。
 * Callers use either name (selectLimit or maxSelectCount) and set it back afterwards; the album
 * takes the smaller one.
 */
public class AlbumConfig {
    static final int DEFAULT_LIMIT = PhotoAlbumAdapter.MAX_SELECTED_ITEM;
    public static int selectLimit = DEFAULT_LIMIT;
    public static int maxSelectCount = DEFAULT_LIMIT;

    static int getLimit() {
        return Math.min(selectLimit, maxSelectCount);
    }
}
