package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

/**
 * Saves the record's changed time, hospital, department and doctor; the editor closes with
 * RESULT_OK, so the record reloads.
 */
class UpdateHealthDocTask extends AsyncTask<Void, Void, Void> {
    private final AddHealthDocActivity activity;
    private Exception e;

    UpdateHealthDocTask(AddHealthDocActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().updateCase(activity.caseDetail.getId(), activity.time, activity.hospital,
                    activity.department, activity.doctorName);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.task = null;
        activity.progressDialog.dismiss();
        if (e == null) {
            activity.setResult(AddHealthDocActivity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
