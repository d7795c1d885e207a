package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The history list's back button closes the screen.
 */
class TitleTypeCallback implements ClickListener {
    private final Activity activity;

    TitleTypeCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
