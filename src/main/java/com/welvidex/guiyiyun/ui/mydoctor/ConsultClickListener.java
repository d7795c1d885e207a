package com.welvidex.guiyiyun.ui.mydoctor;

import android.view.View;

/**
 * "Text consult" of a contract in force opens the consult intake for the doctor.
 */
class ConsultClickListener implements View.OnClickListener {
    private final MyDoctorDetailActivity activity;

    ConsultClickListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openUserInfo();
    }
}
