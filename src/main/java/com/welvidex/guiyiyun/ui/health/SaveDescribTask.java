/*
 * Sends one case's self-description text in the background. When the task ends, it clears the
 * activity's submitTask and closes the progress dialog before handing the result to the
 * superclass.
 */
package com.welvidex.guiyiyun.ui.health;

import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Saves the record's self-description (病情自述); the editor closes with RESULT_OK, so the record
 * reloads.
 */
class SaveDescribTask extends SaveAndFinishTask {
    private final DiseaseDescribActivity activity;
    private final long caseId;
    private final String text;

    SaveDescribTask(DiseaseDescribActivity activity, long caseId, String text) {
        super(activity);
        this.activity = activity;
        this.caseId = caseId;
        this.text = text;
    }

    @Override
    protected void save() throws Exception {
        activity.getAppClient().saveCaseProsecution(caseId, text);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Cleared first, so DescribProgressCancelListener finds no task left to cancel.
        activity.submitTask = null;
        activity.progress.dismiss();
        super.onPostExecute(result);
    }
}
