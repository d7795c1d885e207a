package com.welvidex.guiyiyun.ui.mydoctor;

import com.welvidex.client.model.HealthAssessDetailInfo;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;

/**
 * Loads the assessment report named by the screen's origin_id and shows it; the load view turns meanwhile and shows
 * the error when the load fails.
 */
class HealthAssessDetailLoadTask extends LoadViewTask<HealthAssessDetailInfo> {
    private final HealthAssessDetailActivity activity;

    HealthAssessDetailLoadTask(HealthAssessDetailActivity activity) {
        super(activity.loadView);
        this.activity = activity;
    }

    @Override
    protected HealthAssessDetailInfo load() throws Exception {
        return activity.getAppClient().getHealthAssessDetail(activity.originId);
    }

    @Override
    protected void onPostExecute(HealthAssessDetailInfo info) {
        activity.loadTask = null;
        super.onPostExecute(info);
    }

    @Override
    protected void show(HealthAssessDetailInfo info) {
        activity.bindDetail(info);
    }
}
