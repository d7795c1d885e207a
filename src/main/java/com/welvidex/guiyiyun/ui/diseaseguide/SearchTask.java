/*
 * Searches doctors by symptom text one page at a time. On the UI thread it frees searchTask,
 * records searchMode 1 and passes the result to showDoctors, which DoctorLoadTask also uses.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.appclient.app.DoctorAbstract;

import java.util.List;

/**
 * 按疾病或症状搜索医生：type 0 新搜索（第一页），1 下一页（上拉时追加）。
 */
class SearchTask extends AsyncTask<Void, Void, List<DoctorAbstract>> {
    static final int ROWS = 5;
    private final DoctorListActivity activity;
    private final int type;
    private final String keyword;
    private final int page;
    private String error;

    SearchTask(DoctorListActivity activity, int type, String keyword) {
        this.activity = activity;
        this.type = type;
        this.keyword = keyword;
        // The next page comes from the rows shown, rounded up: 10 rows gives (10 + 4) / 5 = 2,
        // since pages 0 and 1 are already shown.
        this.page = type == 0 ? 0 : (activity.adapter.getCount() + ROWS - 1) / ROWS;
    }

    @Override
    protected List<DoctorAbstract> doInBackground(Void... params) {
        try {
            return activity.getAppClient().searchDoctorBySymptom(keyword, ROWS, page);
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DoctorAbstract> list) {
        activity.searchTask = null;
        activity.searchMode = 1;
        showDoctors(activity, type, list, error);
    }

    /** Shows a first page (type 0) or appends the next; an empty next page says there is no more. */
    static void showDoctors(DoctorListActivity activity, int type, List<DoctorAbstract> list, String error) {
        // The refresh indicator stops first, even when the load failed.
        activity.refreshView.finishRefresh();
        if (list == null) {
            activity.toastShortInfo(error);
        } else if (type == 0) {
            // A first page also switches the adapter to doctor mode. The empty view is judged only
            // here, and an empty later page leaves the list unchanged.
            activity.adapter.setItems(list, 2);
            activity.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (list.isEmpty()) {
            activity.toastShortInfo("没有更多医生了");
        } else {
            activity.adapter.addDoctors(list);
        }
    }
}
