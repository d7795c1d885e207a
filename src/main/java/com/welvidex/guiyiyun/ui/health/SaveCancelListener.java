/*
 * Stops the diagnosis save when its progress dialog is cancelled, by cancelling the activity's
 * saveTask and clearing that field.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Backing out of the "请稍候" dialog cancels the diagnosis's save.
 */
class SaveCancelListener implements DialogInterface.OnCancelListener {
    private final DiagnosisEditActivity activity;

    SaveCancelListener(DiagnosisEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // SaveDiagnosisTask clears saveTask when it finishes, so a late or repeated cancel finds
        // null and does nothing.
        if (activity.saveTask != null) {
            activity.saveTask.cancel(true);
            activity.saveTask = null;
        }
    }
}
