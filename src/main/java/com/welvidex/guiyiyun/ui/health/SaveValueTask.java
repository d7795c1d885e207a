package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

/**
 * Saves the picked habit value of the picker's type (0-7, see AppClient.saveHabit); once saved
 * the picker closes with RESULT_OK, so the habits reload.
 */
class SaveValueTask extends AsyncTask<Void, Void, Void> {
    private final WheelPickerActivity activity;
    private final int type;
    private final int value;
    private Exception e;

    SaveValueTask(WheelPickerActivity activity, int type, int value) {
        this.activity = activity;
        this.type = type;
        this.value = value;
    }

    @Override
    protected void onPreExecute() {
        activity.showSavingProgress();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().saveHabit(type, value);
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
            activity.setResult(WheelPickerActivity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
