/*
 * Cancelling the order's progress dialog stops whichever of the submit and pay-status tasks is
 * running and clears its field.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the order's submission or its pay-state query.
 */
class OrderProgressCancelListener implements DialogInterface.OnCancelListener {
    private final PrivateDoctorOrderActivity activity;

    OrderProgressCancelListener(PrivateDoctorOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Nulling each field lets a later task start; the payment broadcast receiver only queries
        // while orderTask is null.
        if (activity.submitOrderTask != null) {
            activity.submitOrderTask.cancel(true);
            activity.submitOrderTask = null;
        }
        if (activity.orderTask != null) {
            activity.orderTask.cancel(true);
            activity.orderTask = null;
        }
    }
}
