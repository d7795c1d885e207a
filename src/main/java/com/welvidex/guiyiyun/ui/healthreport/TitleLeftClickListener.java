package com.welvidex.guiyiyun.ui.healthreport;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The title bar's back button closes the screen.
 */
class TitleLeftClickListener extends FinishClickListener {
    TitleLeftClickListener(Activity activity) {
        super(activity);
    }
}
