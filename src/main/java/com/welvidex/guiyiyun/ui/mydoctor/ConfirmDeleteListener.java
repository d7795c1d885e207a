/*
 * Starts the delete through the screen's startSignTask and keeps the returned task in signTask,
 * the field DeleteProgressCancelListener reads to cancel it.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.DialogInterface;

/**
 * "OK" in the delete confirmation closes it and deletes the contract.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    private final MyDoctorDetailActivity activity;

    ConfirmDeleteListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.confirmDialog.dismiss();
        // A delete already running is not started a second time.
        if (activity.signTask == null) {
            activity.signTask = activity.startSignTask("delete", activity.signId, 0);
        }
    }
}
