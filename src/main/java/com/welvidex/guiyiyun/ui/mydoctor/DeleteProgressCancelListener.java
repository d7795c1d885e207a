/*
 * Shares signTask with ConfirmDeleteListener, which starts a delete only while the field is null,
 * so clearing it here lets another delete start later.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.DialogInterface;

/**
 * Cancelling the "deleting" dialog cancels the delete request.
 */
class DeleteProgressCancelListener implements DialogInterface.OnCancelListener {
    private final MyDoctorDetailActivity activity;

    DeleteProgressCancelListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.signTask != null) {
            activity.signTask.cancel(true);
            activity.signTask = null;
        }
    }
}
