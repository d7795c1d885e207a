/*
 * Cancelling the evaluation screen's progress dialog cancels its doctor loading and clears
 * loadDoctorTask.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.content.DialogInterface;

/**
 * Backing out of the evaluation's progress stops loading the doctor.
 */
class CancelEvaluateLoadingListener implements DialogInterface.OnCancelListener {
    private final EvaluateActivity activity;

    CancelEvaluateLoadingListener(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.loadDoctorTask != null) {
            // After cancel, AsyncTask skips onPostExecute, so showDoctorInfo is not called for
            // this task.
            activity.loadDoctorTask.cancel(true);
            activity.loadDoctorTask = null;
        }
    }
}
