/*
 * Cancels both the symptom search and the disease doctor load, interrupting their threads, when
 * the progress dialog is cancelled.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.content.DialogInterface;

/**
 * 取消进度框时停止搜索
 */
class DoctorListProgressListener implements DialogInterface.OnCancelListener {
    private final DoctorListActivity activity;

    DoctorListProgressListener(DoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The fields are cleared here because a cancelled task skips onPostExecute, where each
        // would otherwise release its own slot.
        if (activity.searchTask != null) {
            activity.searchTask.cancel(true);
            activity.searchTask = null;
        }
        if (activity.doctorTask != null) {
            activity.doctorTask.cancel(true);
            activity.doctorTask = null;
        }
    }
}
