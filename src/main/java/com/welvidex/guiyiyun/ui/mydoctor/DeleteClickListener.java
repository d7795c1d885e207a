package com.welvidex.guiyiyun.ui.mydoctor;

import android.view.View;

/**
 * The "delete" button of an unpaid contract asks to confirm the delete.
 */
class DeleteClickListener implements View.OnClickListener {
    private final MyDoctorDetailActivity activity;

    DeleteClickListener(MyDoctorDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDeleteConfirm();
    }
}
