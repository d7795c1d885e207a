/*
 * Cancels the body-part load and the disease load when the guide's progress dialog is cancelled.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.content.DialogInterface;

/**
 * 取消进度框时停止正在进行的加载
 */
class GuideProgressListener implements DialogInterface.OnCancelListener {
    private final DiseaseGuideActivity activity;

    GuideProgressListener(DiseaseGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Each slot is nulled here because a cancelled task skips the onPostExecute that would
        // release it; checking both is harmless when only one is running.
        if (activity.partTask != null) {
            activity.partTask.cancel(true);
            activity.partTask = null;
        }
        if (activity.diseaseTask != null) {
            activity.diseaseTask.cancel(true);
            activity.diseaseTask = null;
        }
    }
}
