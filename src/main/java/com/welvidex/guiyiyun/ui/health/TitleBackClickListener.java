package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The hospital-visit record's back button closes the screen.
 */
class TitleBackClickListener extends FinishClickListener {
    TitleBackClickListener(Activity activity) {
        super(activity);
    }
}
