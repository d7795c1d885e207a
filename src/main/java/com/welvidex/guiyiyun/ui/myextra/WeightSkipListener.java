package com.welvidex.guiyiyun.ui.myextra;

import android.view.View;

import com.welvidex.guiyiyun.ui.common.OnRightClickListener;

/**
 * The title's "跳过" asks whether to end the profile wizard.
 */
class WeightSkipListener implements OnRightClickListener {
    private final WeightActivity activity;

    WeightSkipListener(WeightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightClick(View v) {
        activity.showIncompleteInfoDialog();
    }
}
