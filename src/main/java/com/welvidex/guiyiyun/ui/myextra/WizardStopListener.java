package com.welvidex.guiyiyun.ui.myextra;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "不再提醒": ends the profile wizard at the step that asked; every step before it closes with it.
 */
class WizardStopListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    WizardStopListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
