package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.DialogInterface;

/**
 * "Cancel" in the delete confirmation closes it.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {
    private final MyDoctorDetailActivity activity;

    CancelDeleteListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.confirmDialog.dismiss();
    }
}
