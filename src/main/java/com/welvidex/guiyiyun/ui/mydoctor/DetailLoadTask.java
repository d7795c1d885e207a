package com.welvidex.guiyiyun.ui.mydoctor;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.data.model.OrderDetail;

/**
 * Loads one contract (by signId) behind a "loading" dialog, shows it in the header with the buttons its state
 * allows, then the first page of its services; a failure shows the load view's error and retry button.
 */
class DetailLoadTask extends AsyncTask<Void, Void, OrderDetail> {
    private final MyDoctorDetailActivity activity;
    private final long signId;
    private Exception error;

    DetailLoadTask(MyDoctorDetailActivity activity, long signId) {
        this.activity = activity;
        this.signId = signId;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoadingProgress();
    }

    @Override
    protected OrderDetail doInBackground(Void... params) {
        try {
            return activity.getAppClient().getPrivateDoctorSignDetail(signId);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(OrderDetail detail) {
        activity.detailTask = null;
        activity.loadProgress.dismiss();
        if (error != null) {
            activity.loadView.setError(error.getMessage());
            return;
        }
        activity.loadView.setVisibility(View.GONE);
        activity.signDetail = detail;
        activity.bindSignDetail(detail);
        activity.bindActionButtons(detail);
        if (activity.pageNum == 0 && !activity.loadingMore) {
            activity.startServiceLoad();
        }
    }
}
