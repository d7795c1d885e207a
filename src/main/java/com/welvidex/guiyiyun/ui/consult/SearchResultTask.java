/*
 * Runs the name search off the UI thread and, back on it, either shows the failure message or
 * fills the result adapter and toggles the no-data layout. A null list is the failure signal,
 * which is distinct from an empty result.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.appclient.app.DoctorAbstract;

import java.util.List;

/**
 * 按姓名搜索医生（type 1）或药师（其他），结果放进列表，没有结果时显示提示。
 */
class SearchResultTask extends AsyncTask<Void, Void, List<DoctorAbstract>> {
    private final SearchResultActivity activity;
    private final int type;
    private final String content;
    private String error;

    SearchResultTask(SearchResultActivity activity, int type, String content) {
        this.activity = activity;
        this.type = type;
        this.content = content;
    }

    @Override
    protected List<DoctorAbstract> doInBackground(Void... params) {
        try {
            // Any type other than 1 is sent as 0, so the request only ever sees 1 or 0.
            return activity.getAppClient().searchDoctorByName(type == 1 ? 1 : 0, content);
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DoctorAbstract> list) {
        if (list == null) {
            activity.toastShortInfo(error);
            return;
        }
        activity.adapter.setItems(list);
        activity.noDataLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
