package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.Activity;
import android.os.AsyncTask;

import com.welvidex.appclient.ErrorCode;

/**
 * Asks the server to move the signed contract to the newly chosen doctor, with the reasons ticked (read when the task
 * is made, on the screen's thread). On success the screen closes with RESULT_OK; when the user already has a
 * contract with that doctor the duplicate-sign dialog shows; other failures are told in a toast.
 */
class ChangeDoctorTask extends AsyncTask<Void, Void, Exception> {
    private final ChangeDoctorActivity activity;
    private final String reasons;

    ChangeDoctorTask(ChangeDoctorActivity activity) {
        this.activity = activity;
        this.reasons = activity.getSelectedReasons();
    }

    @Override
    protected void onPreExecute() {
        activity.showWaitDialog();
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            activity.getAppClient().changePrivateDoctor(activity.privateDoctor.getSignId(),
                    activity.doctor.getAccount(), reasons);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        activity.changeTask = null;
        activity.progressDialog.dismiss();
        if (error == null) {
            activity.toastShortInfo("更换成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (ErrorCode.toString(ErrorCode.SIGN_EXIST).equals(error.getMessage())) {
            activity.showDuplicateDialog();
        } else {
            activity.toastShortInfo(error.getMessage());
        }
    }
}
