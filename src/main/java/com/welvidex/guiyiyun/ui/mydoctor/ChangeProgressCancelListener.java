/*
 * Works through changeTask, which ChangeDoctorTask clears in onPostExecute; the null check skips a
 * request that already ended.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.DialogInterface;

/**
 * Cancelling the wait dialog cancels the change request.
 */
class ChangeProgressCancelListener implements DialogInterface.OnCancelListener {
    private final ChangeDoctorActivity activity;

    ChangeProgressCancelListener(ChangeDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.changeTask != null) {
            activity.changeTask.cancel(true);
            // Cancelled tasks never reach onPostExecute, so the field is cleared here.
            activity.changeTask = null;
        }
    }
}
