package com.welvidex.guiyiyun.ui.order;

import android.content.DialogInterface;

/**
 * Backing out of the progress dialog stops asking for the WeChat payment.
 */
class CancelProgressListener implements DialogInterface.OnCancelListener {
    private final PayWaySelActivity activity;

    CancelProgressListener(PayWaySelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.wxPayTask != null) {
            activity.wxPayTask.cancel(true);
            activity.wxPayTask = null;
        }
    }
}
