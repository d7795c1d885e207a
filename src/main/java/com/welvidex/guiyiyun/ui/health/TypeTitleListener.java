package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The allergy list's back button closes the screen.
 */
class TypeTitleListener extends FinishClickListener {
    TypeTitleListener(Activity activity) {
        super(activity);
    }
}
