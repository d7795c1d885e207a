package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the end of a WeChat payment (the broadcast com.welvidex.guiyiyun.WX_PAY_RESULT) and has the server say
 * whether the order is paid.
 */
class OrderPayResultReceiver extends BroadcastReceiver {
    private final PrivateDoctorOrderActivity activity;

    OrderPayResultReceiver(PrivateDoctorOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.orderTask == null) {
            activity.orderTask = activity.queryPayStatus();
        }
    }
}
