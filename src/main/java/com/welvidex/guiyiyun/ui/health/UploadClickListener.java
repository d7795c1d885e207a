package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The picture screen's back button closes it.
 */
class UploadClickListener extends FinishClickListener {
    UploadClickListener(Activity activity) {
        super(activity);
    }
}
