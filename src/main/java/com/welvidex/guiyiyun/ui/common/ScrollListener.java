/*
 * The new left and top offsets come first, then the old ones.
 */
package com.welvidex.guiyiyun.ui.common;

/**
 * MeasureListView 滚动时的回调：新旧滚动位置，同 View.onScrollChanged。
 */
public interface ScrollListener {
    void onScroll(int l, int t, int oldl, int oldt);
}
