package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Creates a hospital-visit record from the editor's time, hospital, department and doctor; the
 * editor closes with RESULT_OK and the new record's "case_id".
 */
class CreateHealthDocTask extends AsyncTask<Void, Void, Long> {
    private final AddHealthDocActivity activity;
    private Exception e;

    CreateHealthDocTask(AddHealthDocActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            return activity.getAppClient().addCase(activity.time, activity.hospital, activity.department,
                    activity.doctorName);
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Long caseId) {
        activity.task = null;
        activity.progressDialog.dismiss();
        if (e == null) {
            activity.setResult(AddHealthDocActivity.RESULT_OK, new Intent().putExtra("case_id", caseId));
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
