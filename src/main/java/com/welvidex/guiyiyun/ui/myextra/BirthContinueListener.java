package com.welvidex.guiyiyun.ui.myextra;

import android.content.DialogInterface;

/**
 * "继续填写": back to this step of the profile wizard.
 */
class BirthContinueListener implements DialogInterface.OnClickListener {
    BirthContinueListener(BirthActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
