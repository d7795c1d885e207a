package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The diagnosis editor's back button closes it without saving.
 */
class DiagnosisBackListener implements ClickListener {
    private final Activity activity;

    DiagnosisBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
