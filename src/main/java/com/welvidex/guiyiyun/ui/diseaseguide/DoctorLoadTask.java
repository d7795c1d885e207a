/*
 * Loads a page of doctors for one disease id in the background. On the UI thread it frees
 * doctorTask, marks searchMode 2 and hands the result to SearchTask.showDoctors, which uses the
 * same type codes 0 and 1.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.os.AsyncTask;

import com.welvidex.appclient.app.DoctorAbstract;

import java.util.List;

/**
 * 读取能看某疾病（联想词或历史里的疾病）的医生：type 0 第一页，1 下一页。
 */
class DoctorLoadTask extends AsyncTask<Void, Void, List<DoctorAbstract>> {
    private final DoctorListActivity activity;
    private final int type;
    private final long diseaseId;
    private final int page;
    private String error;

    DoctorLoadTask(DoctorListActivity activity, int type, long diseaseId) {
        this.activity = activity;
        this.type = type;
        this.diseaseId = diseaseId;
        // The page size is SearchTask's ROWS, so both loaders page alike; the next page is the row
        // count rounded up, e.g. 12 rows shown gives (12 + 4) / 5 = 3.
        this.page = type == 0 ? 0 : (activity.adapter.getCount() + SearchTask.ROWS - 1) / SearchTask.ROWS;
    }

    @Override
    protected List<DoctorAbstract> doInBackground(Void... params) {
        try {
            return activity.getAppClient().searchDoctorByDisease(diseaseId, SearchTask.ROWS, page);
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DoctorAbstract> list) {
        activity.doctorTask = null;
        activity.searchMode = 2;
        SearchTask.showDoctors(activity, type, list, error);
    }
}
