package com.welvidex.guiyiyun.ui.mydoctor;

import com.welvidex.guiyiyun.ui.common.DismissClickListener;

/**
 * The duplicate-sign dialog's button closes it.
 */
class DuplicateDialogOkListener extends DismissClickListener {
    DuplicateDialogOkListener(ChangeDoctorActivity activity) {
    }
}
