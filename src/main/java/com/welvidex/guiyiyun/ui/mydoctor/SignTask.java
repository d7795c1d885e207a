package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Acts on the contract on the server (oper "delete" deletes it) behind the "deleting" dialog; when done, the list of
 * my private doctors comes back to the front and loads again, and this screen closes. A failure is told in a toast.
 */
class SignTask extends AsyncTask<Void, Void, Exception> {
    private final MyDoctorDetailActivity activity;
    private final String oper;
    private final long signId;
    private final int money;

    SignTask(MyDoctorDetailActivity activity, String oper, long signId, int money) {
        this.activity = activity;
        this.oper = oper;
        this.signId = signId;
        this.money = money;
    }

    @Override
    protected void onPreExecute() {
        activity.showDeleteProgress();
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            activity.getAppClient().updatePrivateDoctorSign(oper, signId, money);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        activity.signTask = null;
        activity.deleteProgress.dismiss();
        if (error != null) {
            activity.toastShortInfo(error.getMessage());
            return;
        }
        activity.toastShortInfo("删除成功");
        activity.setResult(Activity.RESULT_OK);
        activity.startActivity(new Intent(activity, MyPrivateDoctorListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        activity.finish();
    }
}
