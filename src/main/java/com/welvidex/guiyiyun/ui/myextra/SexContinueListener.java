package com.welvidex.guiyiyun.ui.myextra;

import android.content.DialogInterface;

/**
 * "继续填写": back to this step of the profile wizard.
 */
class SexContinueListener implements DialogInterface.OnClickListener {
    SexContinueListener(SexActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
