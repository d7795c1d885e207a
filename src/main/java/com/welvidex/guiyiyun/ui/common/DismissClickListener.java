package com.welvidex.guiyiyun.ui.common;

import android.content.DialogInterface;

/**
 * A dialog's button that only closes the dialog (cancel, continue).
 */
public class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
