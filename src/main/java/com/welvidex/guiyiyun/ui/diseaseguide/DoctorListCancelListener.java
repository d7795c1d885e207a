/*
 * Stops an in-flight doctor page load when its progress dialog is cancelled.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.content.DialogInterface;

/**
 * 取消进度框时停止医生列表的加载
 */
class DoctorListCancelListener implements DialogInterface.OnCancelListener {
    private final DoctorListActivity2 activity;

    DoctorListCancelListener(DoctorListActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            activity.loadTask = null;
        }
        // Reset here because a cancelled AsyncTask never reaches the onPostExecute that normally
        // clears it.
        activity.loading = false;
    }
}
