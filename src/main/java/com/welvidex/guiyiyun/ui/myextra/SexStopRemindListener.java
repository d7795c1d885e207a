package com.welvidex.guiyiyun.ui.myextra;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "不再提醒": ends the profile wizard here; every step before this one closes with it.
 */
class SexStopRemindListener implements DialogInterface.OnClickListener {
    private final SexActivity activity;

    SexStopRemindListener(SexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
