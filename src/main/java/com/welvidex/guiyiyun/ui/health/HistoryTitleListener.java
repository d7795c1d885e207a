package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The allergy history's back button closes the screen.
 */
class HistoryTitleListener implements ClickListener {
    private final Activity activity;

    HistoryTitleListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
