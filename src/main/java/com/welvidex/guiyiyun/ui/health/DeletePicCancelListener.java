package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The delete dialog's cancel button only closes it.
 */
class DeletePicCancelListener implements DialogInterface.OnClickListener {
    DeletePicCancelListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
