package com.welvidex.guiyiyun.ui.myextra;

import android.content.DialogInterface;

/**
 * "继续填写": back to this step of the profile wizard.
 */
class HeightContinueListener implements DialogInterface.OnClickListener {
    HeightContinueListener(HeightActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
