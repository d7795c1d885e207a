package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;
import android.os.AsyncTask;

import com.welvidex.guiyiyun.ui.common.BaseActivity;

/**
 * Sends one change of the personal file to the server; once the server has it, the editing screen closes with
 * RESULT_OK (so the screen below reloads), else it stays and tells the error.
 */
abstract class SaveAndFinishTask extends AsyncTask<Void, Void, Void> {
    private final BaseActivity activity;
    private Exception e;

    SaveAndFinishTask(BaseActivity activity) {
        this.activity = activity;
    }

    /** Sends the change (on the worker thread). */
    abstract void save() throws Exception;

    @Override
    protected Void doInBackground(Void... params) {
        try {
            save();
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (e == null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
