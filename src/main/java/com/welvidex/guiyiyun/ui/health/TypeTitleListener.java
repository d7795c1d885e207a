package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The allergy list's back button closes the screen.
 */
class TypeTitleListener implements ClickListener {
    private final Activity activity;

    TypeTitleListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
