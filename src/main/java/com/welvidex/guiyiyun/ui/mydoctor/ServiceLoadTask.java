/*
 * Fetches one page of the contract's service records for the activity's signId, appends them to
 * the detail adapter and advances pageNum. The activity's loadingMore flag is set while it runs,
 * and loadFinished is set when a page comes back short. The list footer, added only once, shows
 * progress, then an error, a prompt for more, or the end.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.appclient.app.DoctorComment;

import java.util.List;

/**
 * Loads the next page of the services done under the contract (with the user's evaluation of each) below the header;
 * the list's footer turns meanwhile and then tells whether more can be loaded.
 */
class ServiceLoadTask extends AsyncTask<Void, Void, List<DoctorComment>> {
    private final MyDoctorDetailActivity activity;
    private final int page;
    private Exception error;

    ServiceLoadTask(MyDoctorDetailActivity activity) {
        this.activity = activity;
        // The page is read at construction so the request and the next pageNum both come from the
        // same value.
        this.page = activity.pageNum;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingMore = true;
        if (activity.detailList.getFooterViewsCount() == 0) {
            activity.detailList.addFooterView(activity.footView, null, false);
        }
        activity.footProgress.setVisibility(View.VISIBLE);
        activity.footText.setText("加载中...");
    }

    @Override
    protected List<DoctorComment> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getPrivateDoctorServiceList(activity.signId, page, activity.pageSize);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DoctorComment> services) {
        activity.loadingMore = false;
        activity.footProgress.setVisibility(View.GONE);
        if (error != null) {
            activity.footText.setText(error.getMessage());
            return;
        }
        activity.adapter.spendList(services);
        activity.pageNum = page + 1;
        // A short page ends paging: with pageSize 10, a page of 7 sets loadFinished, while 10
        // keeps it open.
        activity.loadFinished = services.size() < activity.pageSize;
        if (!activity.loadFinished) {
            activity.footText.setText("上拉加载更多");
        } else {
            activity.footText.setText(activity.adapter.getCount() == 0 ? "暂无服务记录" : "没有更多服务记录了");
        }
    }
}
