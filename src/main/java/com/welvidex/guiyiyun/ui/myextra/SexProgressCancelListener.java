/*
 * Cancelling the saving dialog cancels the sex step's pending save and clears the activity's
 * saveTask.
 */
package com.welvidex.guiyiyun.ui.myextra;

import android.content.DialogInterface;

/**
 * Backing out of the saving dialog stops the save.
 */
class SexProgressCancelListener implements DialogInterface.OnCancelListener {
    private final SexActivity activity;

    SexProgressCancelListener(SexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Null once SexSaveTask's onPostExecute has run, so a finished save is left alone.
        if (activity.saveTask != null) {
            activity.saveTask.cancel(true);
            activity.saveTask = null;
        }
    }
}
