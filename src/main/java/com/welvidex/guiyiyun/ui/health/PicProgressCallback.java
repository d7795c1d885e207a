package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Backing out of the "请稍候" dialog cancels the running upload or delete and the rest of a batch.
 */
class PicProgressCallback implements DialogInterface.OnCancelListener {
    private final PicEditActivity activity;

    PicProgressCallback(PicEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.pending = false;
        if (activity.uploadTask != null) {
            activity.uploadTask.cancel(true);
            activity.uploadTask = null;
        }
    }
}
