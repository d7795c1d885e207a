package com.welvidex.guiyiyun.ui.mydoctor;

import android.view.View;

/**
 * "Pay now" of an unpaid contract loads its order, then opens the sign and pay screen.
 */
class PayClickListener implements View.OnClickListener {
    private final MyDoctorDetailActivity activity;

    PayClickListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.actionTask == null) {
            activity.actionTask = activity.startStatusLoad();
        }
    }
}
