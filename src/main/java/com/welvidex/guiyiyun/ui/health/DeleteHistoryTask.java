package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

/**
 * Deletes the history; once deleted the editor closes with RESULT_OK, so the list reloads.
 */
class DeleteHistoryTask extends AsyncTask<Void, Void, Void> {
    private final EditMedicalHistoryActivity activity;
    private final long recordId;
    private Exception e;

    DeleteHistoryTask(EditMedicalHistoryActivity activity, long recordId) {
        this.activity = activity;
        this.recordId = recordId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().deleteMedicalHistory(recordId);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.historyTask = null;
        if (e == null) {
            activity.setResult(EditMedicalHistoryActivity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
