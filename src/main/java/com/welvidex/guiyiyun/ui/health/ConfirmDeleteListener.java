/*
 * Dismisses the dialog, then starts the record delete through the editor and keeps the returned
 * task in historyTask. A second confirm does nothing while that slot is set, until
 * DeleteHistoryTask clears it.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Confirming the delete dialog deletes the history, unless a delete is already running.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    private final EditMedicalHistoryActivity activity;
    private final long recordId;

    ConfirmDeleteListener(EditMedicalHistoryActivity activity, long recordId) {
        this.activity = activity;
        this.recordId = recordId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.historyTask == null) {
            activity.historyTask = activity.deleteHistory(recordId);
        }
    }
}
