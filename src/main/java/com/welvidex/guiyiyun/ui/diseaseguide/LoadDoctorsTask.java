/*
 * Fetches one ROWS-sized page of doctors for a disease id. Back on the UI thread it frees the task
 * slot and stops both refresh indicators, even on failure, then replaces or extends the list.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.appclient.app.DoctorAbstract;

import java.util.List;

/**
 * 读取能看某疾病的医生：type 2 刷新（第一页替换列表），1 加载下一页（追加）；结束时清除 loadTask/loading。
 */
class LoadDoctorsTask extends AsyncTask<Void, Void, List<DoctorAbstract>> {
    static final int ROWS = 5;
    private final DoctorListActivity2 activity;
    private final int type;
    private final long keyId;
    private final int page;
    private String error;

    LoadDoctorsTask(DoctorListActivity2 activity, int type, long keyId) {
        this.activity = activity;
        this.type = type;
        this.keyId = keyId;
        // the next page after the rows shown; a short last page gives an empty one
        this.page = type == 2 ? 0 : (activity.adapter.getCount() + ROWS - 1) / ROWS;
        // Set at construction on the UI thread, so loading is already true before execute is
        // called.
        activity.loading = true;
    }

    @Override
    protected List<DoctorAbstract> doInBackground(Void... params) {
        try {
            return activity.getAppClient().searchDoctorByDisease(keyId, ROWS, page);
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DoctorAbstract> list) {
        activity.loadTask = null;
        activity.loading = false;
        activity.refreshLayout.setRefreshing(false);
        activity.refreshLayout.setLoading(false);
        if (list == null) {
            activity.toastShortInfo(error);
            return;
        }
        if (type == 2) {
            activity.adapter.setItems(list);
        } else {
            activity.adapter.addItems(list);
        }
        // A full page of 5 leaves paging open and 3 rows closes it; an exactly full final page
        // costs one more request, which returns empty.
        activity.refreshLayout.setNoMoreData(list.size() < ROWS);
        // Uses the adapter's count, not the page size, so an empty extra page does not show the
        // empty view over existing rows.
        activity.emptyView.setVisibility(activity.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
