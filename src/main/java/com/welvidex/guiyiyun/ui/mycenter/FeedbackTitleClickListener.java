package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The title's back button closes the feedback list.
 */
class FeedbackTitleClickListener extends FinishClickListener {
    FeedbackTitleClickListener(FeedBackListActivity activity) {
        super(activity);
    }
}
