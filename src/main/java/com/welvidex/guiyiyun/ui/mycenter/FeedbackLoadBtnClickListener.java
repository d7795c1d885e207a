/*
 * The load view's retry button starts a new feedback load unless one is already running;
 * FeedbackLoadTask clears loadTask in onPostExecute.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.widget.LoadView;

/**
 * The load view's retry button loads the feedback again.
 */
class FeedbackLoadBtnClickListener implements LoadView.OnBtnClickListener {
    private final FeedBackListActivity activity;

    FeedbackLoadBtnClickListener(FeedBackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBtnClick() {
        if (activity.loadTask == null) {
            activity.loadTask = activity.loadFeedbacks();
        }
    }
}
