/*
 * Single-method callback, with no arguments, for reaching the bottom of the scroll.
 */
package com.welvidex.guiyiyun.ui.common;

/**
 * MeasureListView 滚动到底部时的回调。
 */
public interface BottomListener {
    void onReachBottom();
}
