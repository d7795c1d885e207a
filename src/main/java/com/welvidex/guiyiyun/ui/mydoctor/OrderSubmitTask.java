package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;

import com.welvidex.appclient.ErrorCode;
import com.welvidex.data.model.PayParams;

/**
 * Submits the order for the chosen package with the chosen way to pay (an unpaid contract passed in is paid as it
 * is), behind a progress dialog; then pays: Alipay on the pay page, WeChat through the WeChat app with the order's pay
 * parameters. A doctor already signed gives the duplicate-sign dialog; other failures a toast.
 */
class OrderSubmitTask extends AsyncTask<Void, Void, String> {
    private final PrivateDoctorOrderActivity activity;
    private final int payType;
    private PayParams payParams;
    private Exception error;

    OrderSubmitTask(PrivateDoctorOrderActivity activity) {
        this.activity = activity;
        this.payType = activity.payType;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress("正在提交订单");
    }

    @Override
    protected String doInBackground(Void... params) {
        long signId = activity.orderDetail == null ? 0 : activity.orderDetail.getSignId();
        try {
            String orderNum = activity.getAppClient().submitPrivateDoctorOrder(activity.account, activity.orderNum,
                    payType, signId);
            if (payType == activity.wxPayType) {
                payParams = activity.getAppClient().getPrivateDoctorWxPayParams(orderNum);
            }
            return orderNum;
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String orderNum) {
        activity.submitOrderTask = null;
        activity.progressDialog.dismiss();
        if (error != null) {
            if (ErrorCode.toString(ErrorCode.SIGN_EXIST).equals(error.getMessage())) {
                activity.showDuplicateSignDialog();
            } else {
                activity.toastShortInfo(error.getMessage());
            }
        } else if (payType == activity.wxPayType) {
            activity.payParams = payParams;
            activity.sendWxPayRequest(payParams);
        } else {
            activity.startPayActivity(orderNum, activity.orderPrice);
        }
    }
}
