/*
 * Runs the save of one edited medical history for the editing screen, which holds the running task
 * in its updateTask field.
 */
package com.welvidex.guiyiyun.ui.health;

import com.welvidex.data.model.MedicalHistory;
import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Saves the changed history; once saved the editor closes with RESULT_OK, so the list reloads.
 */
class UpdateHistoryTask extends SaveAndFinishTask {
    private final EditMedicalHistoryActivity activity;
    private final MedicalHistory history;

    UpdateHistoryTask(EditMedicalHistoryActivity activity, MedicalHistory history) {
        super(activity);
        this.activity = activity;
        this.history = history;
    }

    @Override
    protected void save() throws Exception {
        activity.getAppClient().updateMedicalHistory(history);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Cleared first, so the screen's field no longer points at a finished task by the time the
        // base class closes the editor.
        activity.updateTask = null;
        super.onPostExecute(result);
    }
}
