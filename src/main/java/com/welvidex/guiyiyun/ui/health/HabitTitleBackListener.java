package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The habits screen's back button closes it.
 */
class HabitTitleBackListener extends FinishClickListener {
    HabitTitleBackListener(Activity activity) {
        super(activity);
    }
}
