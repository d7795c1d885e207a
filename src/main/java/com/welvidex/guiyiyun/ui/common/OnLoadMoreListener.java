/*
 * Single-method callback, with no arguments, to load more items.
 */
package com.welvidex.guiyiyun.ui.common;

/**
 * 列表滑到底部（或点了底部“加载更多”）时的回调，见 RefreshLayout。
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
