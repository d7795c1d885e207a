package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

/**
 * Adds a new history; once saved the editor closes with RESULT_OK, so the list reloads.
 */
class SaveNewHistoryTask extends AsyncTask<Void, Void, Void> {
    private final EditMedicalHistoryActivity activity;
    private final int type;
    private final String diseaseName;
    private final String recordTime;
    private Exception e;

    SaveNewHistoryTask(EditMedicalHistoryActivity activity, int type, String diseaseName, String recordTime) {
        this.activity = activity;
        this.type = type;
        this.diseaseName = diseaseName;
        this.recordTime = recordTime;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().addMedicalHistory(type, diseaseName, recordTime);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.saveTask = null;
        if (e == null) {
            activity.setResult(EditMedicalHistoryActivity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
