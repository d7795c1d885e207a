package com.welvidex.guiyiyun.ui.common;

/**
 * 上拉加载更多的回调，见 PullToRefreshView.setOnFooterRefreshListener。
 */
public interface PullRefreshListener {
    /**
     * Receives the view that started loading, so that it can later close the footer.
     */
    void onPullRefresh(PullToRefreshView view);
}
