/*
 * Cancelling the height saving dialog cancels the running save task and clears the activity's
 * saveTask reference.
 */
package com.welvidex.guiyiyun.ui.myextra;

import android.content.DialogInterface;

/**
 * Backing out of the saving dialog stops the save.
 */
class HeightProgressCancelListener implements DialogInterface.OnCancelListener {
    private final HeightActivity activity;

    HeightProgressCancelListener(HeightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null saveTask means no save is running, so nothing is cancelled.
        if (activity.saveTask != null) {
            activity.saveTask.cancel(true);
            activity.saveTask = null;
        }
    }
}
