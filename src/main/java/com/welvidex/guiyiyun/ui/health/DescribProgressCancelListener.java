/*
 * Stops the self-description save when its progress dialog is cancelled, by cancelling the
 * activity's submitTask and clearing that field.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Backing out of the "请稍候" dialog cancels the description's save.
 */
class DescribProgressCancelListener implements DialogInterface.OnCancelListener {
    private final DiseaseDescribActivity activity;

    DescribProgressCancelListener(DiseaseDescribActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // SaveDescribTask clears submitTask when it finishes, so a cancel after that, or a second
        // cancel, finds null and does nothing.
        if (activity.submitTask != null) {
            activity.submitTask.cancel(true);
            activity.submitTask = null;
        }
    }
}
