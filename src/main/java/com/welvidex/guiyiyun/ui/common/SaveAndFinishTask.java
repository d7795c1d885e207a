package com.welvidex.guiyiyun.ui.common;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Sends one change to the server; once the server has it, the screen (with the given word told, where it has one)
 * closes with RESULT_OK, so the screen below reloads; else it stays and tells the error.
 */
public abstract class SaveAndFinishTask extends AsyncTask<Void, Void, Void> {
    private final BaseActivity activity;
    private final String doneText;
    private Exception e;

    protected SaveAndFinishTask(BaseActivity activity) {
        this(activity, null);
    }

    protected SaveAndFinishTask(BaseActivity activity, String doneText) {
        this.activity = activity;
        this.doneText = doneText;
    }

    /** Sends the change (on the worker thread). */
    protected abstract void save() throws Exception;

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
            if (doneText != null) {
                activity.toastShortInfo(doneText);
            }
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
