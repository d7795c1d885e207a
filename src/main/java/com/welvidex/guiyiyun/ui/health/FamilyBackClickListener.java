package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The family history's back button closes the screen.
 */
class FamilyBackClickListener extends FinishClickListener {
    FamilyBackClickListener(Activity activity) {
        super(activity);
    }
}
