package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

/**
 * Saves the record's self-description (病情自述); the editor closes with RESULT_OK, so the record
 * reloads.
 */
class SaveDescribTask extends AsyncTask<Void, Void, Void> {
    private final DiseaseDescribActivity activity;
    private final long caseId;
    private final String text;
    private Exception e;

    SaveDescribTask(DiseaseDescribActivity activity, long caseId, String text) {
        this.activity = activity;
        this.caseId = caseId;
        this.text = text;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().saveCaseProsecution(caseId, text);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.submitTask = null;
        activity.progress.dismiss();
        if (e == null) {
            activity.setResult(DiseaseDescribActivity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
