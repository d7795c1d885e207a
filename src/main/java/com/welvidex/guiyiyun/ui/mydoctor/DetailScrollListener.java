package com.welvidex.guiyiyun.ui.mydoctor;

import android.widget.AbsListView;

/**
 * Scrolling to the end of the service list loads its next page, once the contract is shown and while more remain.
 */
class DetailScrollListener implements AbsListView.OnScrollListener {
    private final MyDoctorDetailActivity activity;

    DetailScrollListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && activity.signDetail != null
                && activity.pageNum > 0 && !activity.loadingMore && !activity.loadFinished) {
            activity.startServiceLoad();
        }
    }
}
