/*
 * Runs one doctor lookup for the evaluation screen: showLoading first, getDoctorDetail for the
 * activity's account in the background, then showDoctorInfo or a failure toast.
 */
package com.welvidex.guiyiyun.ui.textchat;

import android.os.AsyncTask;

import com.welvidex.appclient.app.DoctorDetail;

/**
 * Loads the doctor of the consult being evaluated (by the doctor's account) and shows him.
 */
class LoadDoctorInfoTask extends AsyncTask<Void, Void, DoctorDetail> {
    private final EvaluateActivity activity;
    private Exception e;

    LoadDoctorInfoTask(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }

    @Override
    protected DoctorDetail doInBackground(Void... params) {
        try {
            return activity.getAppClient().getDoctorDetail(activity.account);
        } catch (Exception ex) {
            // The exception is kept and reported on the UI thread in onPostExecute.
            e = ex;
            return null;
        }
    }

    @Override
    protected void onPostExecute(DoctorDetail detail) {
        activity.progressDialog.dismiss();
        // Cleared so CancelEvaluateLoadingListener does not cancel a task that has already
        // finished.
        activity.loadDoctorTask = null;
        if (e != null) {
            activity.toastShortInfo("加载医生信息失败，" + e.getMessage());
        } else {
            activity.showDoctorInfo(detail);
        }
    }
}
