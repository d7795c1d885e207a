package com.welvidex.guiyiyun.ui.common;

import android.app.Activity;

/**
 * A title bar's back button: closes the screen.
 */
public class FinishClickListener implements ClickListener {
    private final Activity activity;

    public FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
