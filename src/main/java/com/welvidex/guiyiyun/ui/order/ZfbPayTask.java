package com.welvidex.guiyiyun.ui.order;

import android.os.AsyncTask;

/**
 * Asks the server for the Alipay order of the order (kept as payRef), then opens the pay page.
 */
class ZfbPayTask extends AsyncTask<Void, Void, String> {
    private final PayWaySelActivity activity;
    private Exception e;

    ZfbPayTask(PayWaySelActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return activity.getAppClient().getPayInfo(String.valueOf(activity.orderNum), activity.orderPay, "药品");
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String payInfo) {
        activity.progress.dismiss();
        if (e != null) {
            activity.toastShortInfo(e.getMessage());
        } else {
            activity.payRef = payInfo;
            activity.goToPayActivity();
        }
    }
}
