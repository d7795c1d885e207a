package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title's back button closes the feedback list.
 */
class FeedbackTitleClickListener implements ClickListener {
    private final FeedBackListActivity activity;

    FeedbackTitleClickListener(FeedBackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
