/*
 * Fetches WeChat payment parameters for the activity's orderNum and orderPay off the UI thread,
 * then either hands them to sendWxPayRequest or toasts the error.
 */
package com.welvidex.guiyiyun.ui.order;

import android.os.AsyncTask;

import com.welvidex.data.model.PayParams;

/**
 * Asks the server for the WeChat payment of the order, then hands it to WeChat.
 */
class WxPayTask extends AsyncTask<Void, Void, PayParams> {
    private final PayWaySelActivity activity;
    private Exception e;

    WxPayTask(PayWaySelActivity activity) {
        this.activity = activity;
    }

    @Override
    protected PayParams doInBackground(Void... params) {
        try {
            return activity.getAppClient().getWXPreOrderInfo(activity.orderNum, activity.orderPay, 0);
        } catch (Exception e) {
            // Any failure is kept for onPostExecute, which runs on the UI thread and can toast it.
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(PayParams payParams) {
        // Cleared first so CancelProgressListener no longer cancels a finished task.
        activity.wxPayTask = null;
        activity.progress.dismiss();
        if (e != null) {
            activity.toastShortInfo(e.getMessage());
        } else {
            activity.sendWxPayRequest(payParams);
        }
    }
}
