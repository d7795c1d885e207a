/*
 * Single-method callback, with no arguments, for reaching the bottom.
 */
package com.welvidex.guiyiyun.ui.common;

/**
 * MyScrollView 滚动到底部时的回调。
 */
public interface OnBottomListener {
    void onBottom();
}
