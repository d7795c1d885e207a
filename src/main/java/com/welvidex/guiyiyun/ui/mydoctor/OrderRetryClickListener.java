package com.welvidex.guiyiyun.ui.mydoctor;

import com.welvidex.widget.LoadView;

/**
 * The load view's retry button loads the doctor's packages again.
 */
class OrderRetryClickListener implements LoadView.OnBtnClickListener {
    private final PrivateDoctorOrderActivity activity;

    OrderRetryClickListener(PrivateDoctorOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBtnClick() {
        activity.loadOrder();
    }
}
