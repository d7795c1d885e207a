package com.welvidex.guiyiyun.ui.health;

import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Adds the chosen or typed allergen of the picker's type (1 food, 2 contact, 3 drug); once saved
 * the picker closes with RESULT_OK, so the allergy list reloads.
 */
class SubmitDiseaseTask extends SaveAndFinishTask {
    private final EditDiseaseActivity activity;
    private final int type;
    private final String name;

    SubmitDiseaseTask(EditDiseaseActivity activity, int type, String name) {
        super(activity);
        this.activity = activity;
        this.type = type;
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected void save() throws Exception {
        activity.getAppClient().addAllergy(type, name);
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.submitTask = null;
        activity.progress.dismiss();
        super.onPostExecute(result);
    }
}
