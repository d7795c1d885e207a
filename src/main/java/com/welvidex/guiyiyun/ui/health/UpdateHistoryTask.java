package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

import com.welvidex.data.model.MedicalHistory;

/**
 * Saves the changed history; once saved the editor closes with RESULT_OK, so the list reloads.
 */
class UpdateHistoryTask extends AsyncTask<Void, Void, Void> {
    private final EditMedicalHistoryActivity activity;
    private final MedicalHistory history;
    private Exception e;

    UpdateHistoryTask(EditMedicalHistoryActivity activity, MedicalHistory history) {
        this.activity = activity;
        this.history = history;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().updateMedicalHistory(history);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.updateTask = null;
        if (e == null) {
            activity.setResult(EditMedicalHistoryActivity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
