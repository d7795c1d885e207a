/*
 * Stops the record save when its progress dialog is cancelled, by cancelling the activity's task
 * and clearing that field.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Backing out of the "请稍候" dialog cancels the record's save.
 */
class HealthDocCancelListener implements DialogInterface.OnCancelListener {
    private final AddHealthDocActivity activity;

    HealthDocCancelListener(AddHealthDocActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The null check makes a repeated cancel, or a cancel with no save running, do nothing.
        if (activity.task != null) {
            activity.task.cancel(true);
            activity.task = null;
        }
    }
}
