package com.welvidex.guiyiyun.ui.mydoctor;

/**
 * The "delete" button of an expired or ended contract (its only button) asks to confirm the delete.
 */
class DeleteOnlyClickListener extends DeleteClickListener {
    DeleteOnlyClickListener(MyDoctorDetailActivity activity) {
        super(activity);
    }
}
