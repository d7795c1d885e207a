package com.welvidex.guiyiyun.ui.mydoctor;

import android.view.View;

/**
 * A tap on the package drop-down outside its list closes it.
 */
class OrderPopupClickListener implements View.OnClickListener {
    private final PrivateDoctorOrderActivity activity;

    OrderPopupClickListener(PrivateDoctorOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dropDownPopup.dismiss();
    }
}
