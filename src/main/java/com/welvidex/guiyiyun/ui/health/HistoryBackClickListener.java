package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The history editor's back button closes it without saving.
 */
class HistoryBackClickListener implements ClickListener {
    private final Activity activity;

    HistoryBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
