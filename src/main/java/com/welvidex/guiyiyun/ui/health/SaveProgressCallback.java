package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Backing out of the personal file's "保存中" dialog cancels the save.
 */
class SaveProgressCallback implements DialogInterface.OnCancelListener {
    private final UserArchivesActivity activity;

    SaveProgressCallback(UserArchivesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.saveTask != null) {
            activity.saveTask.cancel(true);
            activity.saveTask = null;
        }
    }
}
