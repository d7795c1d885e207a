package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;

import com.welvidex.client.model.HealthAssessDetailInfo;

/**
 * Loads the assessment report named by the screen's origin_id and shows it; the load view turns meanwhile and shows
 * the error when the load fails.
 */
class HealthAssessDetailLoadTask extends AsyncTask<Void, Void, HealthAssessDetailInfo> {
    private final HealthAssessDetailActivity activity;
    private Exception error;

    HealthAssessDetailLoadTask(HealthAssessDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadView.startLoad();
    }

    @Override
    protected HealthAssessDetailInfo doInBackground(Void... params) {
        try {
            return activity.getAppClient().getHealthAssessDetail(activity.originId);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(HealthAssessDetailInfo info) {
        activity.loadTask = null;
        if (error != null) {
            activity.loadView.setError(error.getMessage());
        } else {
            activity.loadView.completeLoad();
            activity.bindDetail(info);
        }
    }
}
