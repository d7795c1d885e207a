package com.welvidex.guiyiyun.ui.health;

import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Saves the record's changed time, hospital, department and doctor; the editor closes with
 * RESULT_OK, so the record reloads.
 */
class UpdateHealthDocTask extends SaveAndFinishTask {
    private final AddHealthDocActivity activity;

    UpdateHealthDocTask(AddHealthDocActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void save() throws Exception {
        activity.getAppClient().updateCase(activity.caseDetail.getId(), activity.time, activity.hospital,
                activity.department, activity.doctorName);
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.task = null;
        activity.progressDialog.dismiss();
        super.onPostExecute(result);
    }
}
