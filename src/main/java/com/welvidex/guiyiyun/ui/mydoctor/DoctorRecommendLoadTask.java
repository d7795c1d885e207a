package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.client.model.RecommendDoctorItem;

import java.util.List;

/**
 * Loads doctor recommendations: type 0 the first page (with the load view and its error), 1 the first page again
 * (pull to refresh), 2 the page after those shown (load more). Later failures are told in a toast; the last page
 * stops further load-more.
 */
class DoctorRecommendLoadTask extends AsyncTask<Void, Void, List<RecommendDoctorItem>> {
    private final DoctorRecommendActivity activity;
    private final int type;
    private Exception error;

    DoctorRecommendLoadTask(DoctorRecommendActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        if (type == 0) {
            activity.noDataLayout.setVisibility(View.GONE);
            activity.loadView.startLoad();
        }
    }

    @Override
    protected List<RecommendDoctorItem> doInBackground(Void... params) {
        int page = type == 2 ? activity.doctors.size() / activity.pageSize : 0;
        try {
            return activity.getAppClient().getDoctorRecommendList(page, activity.pageSize);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<RecommendDoctorItem> list) {
        activity.loadTask = null;
        activity.refreshLayout.setRefreshing(false);
        activity.refreshLayout.setLoading(false);
        if (error != null) {
            if (type == 0) {
                activity.loadView.setError(error.getMessage());
            } else {
                activity.toastShortInfo(error.getMessage());
            }
            return;
        }
        activity.loadView.completeLoad();
        if (type != 2) {
            activity.doctors.clear();
        }
        activity.doctors.addAll(list);
        activity.adapter.notifyDataSetChanged();
        activity.loading = list.size() < activity.pageSize;
        activity.refreshLayout.setNoMoreData(activity.loading);
        activity.noDataLayout.setVisibility(activity.doctors.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
