package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The description editor's back button closes it without saving.
 */
class BackDescribClickListener extends FinishClickListener {
    BackDescribClickListener(Activity activity) {
        super(activity);
    }
}
