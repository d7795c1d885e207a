package com.welvidex.guiyiyun.ui.myextra;

import android.content.DialogInterface;

/**
 * "继续填写": back to this step of the profile wizard.
 */
class WeightContinueListener implements DialogInterface.OnClickListener {
    WeightContinueListener(WeightActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
