/*
 * Single-method callback, with no arguments, for list scroll changes.
 */
package com.welvidex.guiyiyun.ui.common;

/**
 * RefreshLayout 里的列表每次改变滚动状态时的回调。
 */
public interface OnListViewScrollListener {
    void onListViewScroll();
}
