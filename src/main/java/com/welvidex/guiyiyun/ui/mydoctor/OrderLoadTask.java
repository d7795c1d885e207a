package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;

import com.welvidex.data.model.OrderInfo;

import java.util.List;

/**
 * Loads the doctor's packages on sale: they fill the package drop-down, and the first one is shown as the choice.
 * The load view turns meanwhile and shows the error with its retry button when the load fails or there is none.
 */
class OrderLoadTask extends AsyncTask<Void, Void, List<OrderInfo>> {
    private final PrivateDoctorOrderActivity activity;
    private Exception error;

    OrderLoadTask(PrivateDoctorOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadView.startLoad();
    }

    @Override
    protected List<OrderInfo> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getSignPackageList(activity.account);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<OrderInfo> packages) {
        activity.loadOrderTask = null;
        if (error != null) {
            activity.loadView.setError(error.getMessage());
        } else if (packages.isEmpty()) {
            activity.loadView.setError("该医生暂无可签约的套餐");
        } else {
            activity.loadView.completeLoad();
            activity.showOrderPopup(packages);
            activity.showOrderInfo(packages.get(0));
        }
    }
}
