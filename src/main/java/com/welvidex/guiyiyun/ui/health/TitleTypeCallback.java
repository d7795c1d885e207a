package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The history list's back button closes the screen.
 */
class TitleTypeCallback extends FinishClickListener {
    TitleTypeCallback(Activity activity) {
        super(activity);
    }
}
