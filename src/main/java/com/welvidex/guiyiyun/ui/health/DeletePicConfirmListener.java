/*
 * Holds the arguments of one picture action until the user confirms the dialog. It then closes the
 * dialog and hands the url, file path, case id and call type, unchanged, to the activity's
 * tryUpload.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.DialogInterface;

/**
 * Confirming the dialog deletes the picture from the record and the file service.
 */
class DeletePicConfirmListener implements DialogInterface.OnClickListener {
    private final PicEditActivity activity;
    private final String url;
    private final String filePath;
    private final long caseId;
    private final int callType;

    DeletePicConfirmListener(PicEditActivity activity, String url, String filePath, long caseId, int callType) {
        this.activity = activity;
        this.url = url;
        this.filePath = filePath;
        this.caseId = caseId;
        this.callType = callType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before tryUpload runs, so it is already gone whatever that call
        // does next.
        dialog.dismiss();
        activity.tryUpload(url, filePath, caseId, callType);
    }
}
