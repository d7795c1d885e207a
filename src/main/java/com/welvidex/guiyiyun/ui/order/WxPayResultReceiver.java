package com.welvidex.guiyiyun.ui.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * WeChat's answer to the payment (result_code 0 paid): a paid order closes the choice with RESULT_OK.
 */
class WxPayResultReceiver extends BroadcastReceiver {
    private final PayWaySelActivity activity;

    WxPayResultReceiver(PayWaySelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("result_code", 1) == 0) {
            activity.toastShortInfo("支付成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo("支付失败");
        }
    }
}
