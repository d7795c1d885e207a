package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The family history's back button closes the screen.
 */
class FamilyBackClickListener implements ClickListener {
    private final Activity activity;

    FamilyBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
