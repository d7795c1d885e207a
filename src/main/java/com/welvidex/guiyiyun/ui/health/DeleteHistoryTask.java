/*
 * Supplies the delete request as the save step of SaveAndFinishTask and frees the editor's
 * historyTask slot when the task ends.
 */
package com.welvidex.guiyiyun.ui.health;

import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Deletes the history; once deleted the editor closes with RESULT_OK, so the list reloads.
 */
class DeleteHistoryTask extends SaveAndFinishTask {
    private final EditMedicalHistoryActivity activity;
    private final long recordId;

    DeleteHistoryTask(EditMedicalHistoryActivity activity, long recordId) {
        super(activity);
        this.activity = activity;
        this.recordId = recordId;
    }

    @Override
    protected void save() throws Exception {
        activity.getAppClient().deleteMedicalHistory(recordId);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Freed before the shared handling, so that ConfirmDeleteListener's null check lets
        // another delete start if the editor stays open.
        activity.historyTask = null;
        super.onPostExecute(result);
    }
}
