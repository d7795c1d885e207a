package com.welvidex.guiyiyun.ui.myextra;

import android.view.View;

import com.welvidex.guiyiyun.ui.common.OnRightClickListener;

/**
 * The title's "跳过" asks whether to end the profile wizard.
 */
class BirthSkipListener implements OnRightClickListener {
    private final BirthActivity activity;

    BirthSkipListener(BirthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightClick(View v) {
        activity.showIncompleteInfoDialog();
    }
}
