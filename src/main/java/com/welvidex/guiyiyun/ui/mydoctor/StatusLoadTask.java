package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvidex.data.model.OrderDetail;

/**
 * Before paying an unpaid contract: loads its order (the package, and whether it is still on sale) and opens the
 * sign and pay screen with it; the contract is loaded again when this screen comes back.
 */
class StatusLoadTask extends AsyncTask<Void, Void, OrderDetail> {
    private final MyDoctorDetailActivity activity;
    private Exception error;

    StatusLoadTask(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoadingProgress();
    }

    @Override
    protected OrderDetail doInBackground(Void... params) {
        try {
            return activity.getAppClient().getPrivateDoctorOrder(activity.signId);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(OrderDetail order) {
        activity.actionTask = null;
        activity.loadProgress.dismiss();
        if (error != null) {
            activity.toastShortInfo(error.getMessage());
            return;
        }
        activity.setRefreshPending(true);
        activity.startActivity(new Intent(activity, PrivateDoctorOrderActivity.class)
                .putExtra("ORDER_DETAIL", order).putExtra("account", order.getAccount()));
    }
}
