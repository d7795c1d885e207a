package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

/**
 * Saves the record's diagnosis; the editor closes with RESULT_OK, so the record reloads.
 */
class SaveDiagnosisTask extends AsyncTask<Void, Void, Void> {
    private final DiagnosisEditActivity activity;
    private final long caseId;
    private final String diagnosis;
    private Exception e;

    SaveDiagnosisTask(DiagnosisEditActivity activity, long caseId, String diagnosis) {
        this.activity = activity;
        this.caseId = caseId;
        this.diagnosis = diagnosis;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().saveCaseDiagnosis(caseId, diagnosis);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.saveTask = null;
        activity.progressDialog.dismiss();
        if (e == null) {
            activity.setResult(DiagnosisEditActivity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
