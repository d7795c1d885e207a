package com.welvidex.guiyiyun.ui.health;

import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Saves the picked habit value of the picker's type (0-7, see AppClient.saveHabit); once saved
 * the picker closes with RESULT_OK, so the habits reload.
 */
class SaveValueTask extends SaveAndFinishTask {
    private final WheelPickerActivity activity;
    private final int type;
    private final int value;

    SaveValueTask(WheelPickerActivity activity, int type, int value) {
        super(activity);
        this.activity = activity;
        this.type = type;
        this.value = value;
    }

    @Override
    protected void onPreExecute() {
        activity.showSavingProgress();
    }

    @Override
    protected void save() throws Exception {
        activity.getAppClient().saveHabit(type, value);
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.saveTask = null;
        activity.progressDialog.dismiss();
        super.onPostExecute(result);
    }
}
