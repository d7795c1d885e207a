package com.welvidex.guiyiyun.ui.healthreport;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title bar's back button closes the screen.
 */
class TitleLeftClickListener implements ClickListener {
    private final Activity activity;

    TitleLeftClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
