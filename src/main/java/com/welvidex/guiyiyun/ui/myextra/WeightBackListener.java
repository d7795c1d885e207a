package com.welvidex.guiyiyun.ui.myextra;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title's back button returns to the previous step.
 */
class WeightBackListener implements ClickListener {
    private final WeightActivity activity;

    WeightBackListener(WeightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
