package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The history editor's back button closes it without saving.
 */
class HistoryBackClickListener extends FinishClickListener {
    HistoryBackClickListener(Activity activity) {
        super(activity);
    }
}
