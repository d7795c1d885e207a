package com.welvidex.guiyiyun.ui.textchat;

import android.content.DialogInterface;

/**
 * Backing out of the submit progress gives up the submission.
 */
class CancelProgressListener implements DialogInterface.OnCancelListener {
    private final CommitUserInfoActivity activity;

    CancelProgressListener(CommitUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onCancel();
    }
}
