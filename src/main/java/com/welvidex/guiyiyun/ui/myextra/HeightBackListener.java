package com.welvidex.guiyiyun.ui.myextra;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title's back button returns to the previous step.
 */
class HeightBackListener implements ClickListener {
    private final HeightActivity activity;

    HeightBackListener(HeightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
