package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The description editor's back button closes it without saving.
 */
class BackDescribClickListener implements ClickListener {
    private final Activity activity;

    BackDescribClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
