package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The title bar's back button closes the screen (the private-doctor screens pass themselves).
 */
class TitleBackListener extends FinishClickListener {
    TitleBackListener(Activity activity) {
        super(activity);
    }
}
