/*
 * Adds a history of the given type, with a disease name and a record time, in the background. When
 * the task ends, it clears the editor's saveTask before the superclass handles the result.
 */
package com.welvidex.guiyiyun.ui.health;

import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Adds a new history; once saved the editor closes with RESULT_OK, so the list reloads.
 */
class SaveNewHistoryTask extends SaveAndFinishTask {
    private final EditMedicalHistoryActivity activity;
    private final int type;
    private final String diseaseName;
    private final String recordTime;

    SaveNewHistoryTask(EditMedicalHistoryActivity activity, int type, String diseaseName, String recordTime) {
        super(activity);
        this.activity = activity;
        this.type = type;
        this.diseaseName = diseaseName;
        this.recordTime = recordTime;
    }

    @Override
    protected void save() throws Exception {
        // The editor's date picker writes its time text as yyyy-MM-dd. The record time is sent
        // here as given, with no parsing.
        activity.getAppClient().addMedicalHistory(type, diseaseName, recordTime);
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.saveTask = null;
        super.onPostExecute(result);
    }
}
