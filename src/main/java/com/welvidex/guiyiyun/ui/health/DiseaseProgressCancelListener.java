/*
 * Stops the allergen submit when its progress dialog is cancelled, by cancelling the activity's
 * submitTask and clearing that field.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Backing out of the "请稍候" dialog cancels the allergen's submit.
 */
class DiseaseProgressCancelListener implements DialogInterface.OnCancelListener {
    private final EditDiseaseActivity activity;

    DiseaseProgressCancelListener(EditDiseaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // SubmitDiseaseTask clears submitTask when it finishes, so a late or repeated cancel finds
        // null and does nothing.
        if (activity.submitTask != null) {
            activity.submitTask.cancel(true);
            activity.submitTask = null;
        }
    }
}
