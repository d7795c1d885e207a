package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The record editor's back button closes it without saving.
 */
class TitleBackListener extends FinishClickListener {
    TitleBackListener(Activity activity) {
        super(activity);
    }
}
