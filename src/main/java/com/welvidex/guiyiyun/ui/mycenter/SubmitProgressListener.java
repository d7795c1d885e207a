/*
 * Works through the evaluate screen's submitTask field, which SubmitCommentTask also clears in
 * onPostExecute; the null check skips a submit that already ended.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.DialogInterface;

/**
 * Backing out of the submitting dialog stops sending the comment.
 */
class SubmitProgressListener implements DialogInterface.OnCancelListener {
    private final EvaluateActivity activity;

    SubmitProgressListener(EvaluateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.submitTask != null) {
            activity.submitTask.cancel(true);
            // A cancelled AsyncTask never reaches onPostExecute, so the field is cleared here
            // instead.
            activity.submitTask = null;
        }
    }
}
