package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title bar's back button closes the screen (the private-doctor screens pass themselves).
 */
class TitleBackListener implements ClickListener {
    private final Activity activity;

    TitleBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
