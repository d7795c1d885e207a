package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The allergy history's back button closes the screen.
 */
class HistoryTitleListener extends FinishClickListener {
    HistoryTitleListener(Activity activity) {
        super(activity);
    }
}
