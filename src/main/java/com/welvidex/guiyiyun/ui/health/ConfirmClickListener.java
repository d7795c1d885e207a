package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Confirming the delete dialog deletes the allergy, unless a delete is already running.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final AllergyDetailActivity activity;
    private final long id;

    ConfirmClickListener(AllergyDetailActivity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.deleteTask == null) {
            activity.deleteTask = activity.deleteAllergy(id);
        }
    }
}
