package com.welvidex.guiyiyun.ui.order;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title's back button leaves the payment choice.
 */
class TitleBackListener implements ClickListener {
    private final PayWaySelActivity activity;

    TitleBackListener(PayWaySelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
