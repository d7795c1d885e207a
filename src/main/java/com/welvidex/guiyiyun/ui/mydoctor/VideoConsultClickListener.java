package com.welvidex.guiyiyun.ui.mydoctor;

import android.view.View;

/**
 * "Video consult" of a contract in force starts a video consult with the doctor.
 */
class VideoConsultClickListener implements View.OnClickListener {
    private final MyDoctorDetailActivity activity;

    VideoConsultClickListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startConsultRequest();
    }
}
