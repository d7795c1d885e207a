package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The personal file's back button closes the screen.
 */
class ArchivesTitleListener implements ClickListener {
    private final Activity activity;

    ArchivesTitleListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
