/*
 * DetailLoadTask nulls detailTask only in onPostExecute, which a cancelled AsyncTask skips, so
 * both fields are cleared here.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.DialogInterface;

/**
 * Cancelling the "loading" dialog cancels the contract's load and the order's load.
 */
class LoadProgressCancelListener implements DialogInterface.OnCancelListener {
    private final MyDoctorDetailActivity activity;

    LoadProgressCancelListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The two tasks are checked separately, since either may be running alone.
        if (activity.detailTask != null) {
            activity.detailTask.cancel(true);
            activity.detailTask = null;
        }
        if (activity.actionTask != null) {
            activity.actionTask.cancel(true);
            activity.actionTask = null;
        }
    }
}
