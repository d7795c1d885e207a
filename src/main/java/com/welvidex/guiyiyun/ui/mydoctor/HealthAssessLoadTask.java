package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.client.model.HealthAssessDetailInfo;

import java.util.List;

/**
 * Loads a page of the user's health assessments: pageNum 1 loads the first page afresh (the first load and a pull
 * to refresh), 0 the page after those shown. The first load turns the load view and shows its error; later ones end
 * the pull or the footer and tell a failure in a toast. The list gets its adapter with the first page.
 */
class HealthAssessLoadTask extends AsyncTask<Void, Void, List<HealthAssessDetailInfo>> {
    private final HealthAssessActivity activity;
    private final boolean refresh;
    private final boolean first;
    private Exception error;

    HealthAssessLoadTask(HealthAssessActivity activity, int pageNum) {
        this.activity = activity;
        this.refresh = pageNum == 1;
        this.first = activity.adapter == null;
    }

    @Override
    protected void onPreExecute() {
        if (first) {
            activity.noDataLayout.setVisibility(View.GONE);
            activity.loadView.startLoad();
        }
    }

    @Override
    protected List<HealthAssessDetailInfo> doInBackground(Void... params) {
        int page = (refresh || first) ? 0 : activity.adapter.getCount() / activity.pageSize;
        try {
            return activity.getAppClient().getHealthAssessList(page, activity.pageSize);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<HealthAssessDetailInfo> list) {
        activity.loadTask = null;
        activity.refreshLayout.setRefreshing(false);
        activity.refreshLayout.setLoading(false);
        if (error != null) {
            if (first) {
                activity.loadView.setError(error.getMessage());
            } else {
                activity.toastShortInfo(error.getMessage());
            }
            return;
        }
        activity.loadView.completeLoad();
        if (activity.adapter == null) {
            activity.adapter = new HealthAssessAdapter(activity);
            activity.listView.setAdapter(activity.adapter);
        }
        if (refresh || first) {
            activity.adapter.items.clear();
        }
        activity.adapter.items.addAll(list);
        activity.adapter.notifyDataSetChanged();
        // the last page: a later load-more only stops the footer
        activity.loading = list.size() < activity.pageSize;
        activity.refreshLayout.setNoMoreData(activity.loading);
        activity.noDataLayout.setVisibility(activity.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
