package com.welvidex.guiyiyun.ui.myextra;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title's back button returns to the previous step.
 */
class BirthBackListener implements ClickListener {
    private final BirthActivity activity;

    BirthBackListener(BirthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
