package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * After WeChat tells that a payment ended: asks the server whether the contract with the doctor is paid. Paid, the
 * private-doctor home opens with the signed doctor; else the order stays unpaid and the user is told so.
 */
class OrderPayStatusTask extends AsyncTask<Void, Void, Integer> {
    private final PrivateDoctorOrderActivity activity;
    private Exception error;

    OrderPayStatusTask(PrivateDoctorOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            return activity.getAppClient().getPrivateDoctorPayStatus(activity.account);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        activity.orderTask = null;
        activity.progressDialog.dismiss();
        if (error != null) {
            activity.toastShortInfo(error.getMessage());
        } else if (status == 1) {
            activity.toastShortInfo("支付成功");
            activity.startActivity(new Intent(activity, PrivateDoctorActivity.class));
            activity.finish();
        } else {
            activity.toastShortInfo("订单未支付");
        }
    }
}
