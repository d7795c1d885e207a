package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The diagnosis editor's back button closes it without saving.
 */
class DiagnosisBackListener extends FinishClickListener {
    DiagnosisBackListener(Activity activity) {
        super(activity);
    }
}
