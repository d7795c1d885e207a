/*
 * Sends one case's diagnosis text in the background. When the task ends, it clears the activity's
 * saveTask and closes the progress dialog before handing the result to the superclass.
 */
package com.welvidex.guiyiyun.ui.health;

import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Saves the record's diagnosis; the editor closes with RESULT_OK, so the record reloads.
 */
class SaveDiagnosisTask extends SaveAndFinishTask {
    private final DiagnosisEditActivity activity;
    private final long caseId;
    private final String diagnosis;

    SaveDiagnosisTask(DiagnosisEditActivity activity, long caseId, String diagnosis) {
        super(activity);
        this.activity = activity;
        this.caseId = caseId;
        this.diagnosis = diagnosis;
    }

    @Override
    protected void save() throws Exception {
        activity.getAppClient().saveCaseDiagnosis(caseId, diagnosis);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Cleared first, so SaveCancelListener finds no task left to cancel.
        activity.saveTask = null;
        activity.progressDialog.dismiss();
        super.onPostExecute(result);
    }
}
