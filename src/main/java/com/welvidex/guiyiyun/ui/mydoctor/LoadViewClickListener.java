/*
 * Retry on the load view restarts the contract's detail load for the activity's signId.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import com.welvidex.widget.LoadView;

/**
 * The load view's retry button loads the contract again.
 */
class LoadViewClickListener implements LoadView.OnBtnClickListener {
    private final MyDoctorDetailActivity activity;

    LoadViewClickListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBtnClick() {
        // A task still held in detailTask blocks a second, parallel load.
        if (activity.detailTask == null) {
            activity.detailTask = activity.startDetailLoad(activity.signId);
        }
    }
}
