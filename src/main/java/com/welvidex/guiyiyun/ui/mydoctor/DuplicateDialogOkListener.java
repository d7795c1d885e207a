package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.DialogInterface;

/**
 * The duplicate-sign dialog's button closes it.
 */
class DuplicateDialogOkListener implements DialogInterface.OnClickListener {
    private final ChangeDoctorActivity activity;

    DuplicateDialogOkListener(ChangeDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
    }
}
