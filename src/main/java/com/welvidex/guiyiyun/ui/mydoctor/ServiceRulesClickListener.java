/*
 * Tapping the service rules opens the user-agreement screen on top of the contract detail, with
 * the "type" extra set to the doctor-order agreement constant.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.content.Intent;
import android.view.View;

import com.welvidex.guiyiyun.ui.mycenter.UserAgreementActivity;

/**
 * "Service rules" in the contract's header opens the private-doctor service terms.
 */
class ServiceRulesClickListener implements View.OnClickListener {
    private final MyDoctorDetailActivity activity;

    ServiceRulesClickListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, UserAgreementActivity.class)
                .putExtra("type", UserAgreementActivity.TYPE_DOCTOR_ORDER));
    }
}
