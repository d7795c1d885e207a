package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.DialogInterface;

/**
 * "OK" in the duplicate-sign dialog closes it and the sign and pay screen.
 */
class OrderDialogConfirmListener implements DialogInterface.OnClickListener {
    private final PrivateDoctorOrderActivity activity;

    OrderDialogConfirmListener(PrivateDoctorOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.confirmDialog.dismiss();
        activity.finish();
    }
}
