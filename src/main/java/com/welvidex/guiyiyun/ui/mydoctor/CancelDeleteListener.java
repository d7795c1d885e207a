package com.welvidex.guiyiyun.ui.mydoctor;

import com.welvidex.guiyiyun.ui.common.DismissClickListener;

/**
 * "Cancel" in the delete confirmation closes it.
 */
class CancelDeleteListener extends DismissClickListener {
    CancelDeleteListener(MyDoctorDetailActivity activity) {
    }
}
