package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The habits screen's back button closes it.
 */
class HabitTitleBackListener implements ClickListener {
    private final Activity activity;

    HabitTitleBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
