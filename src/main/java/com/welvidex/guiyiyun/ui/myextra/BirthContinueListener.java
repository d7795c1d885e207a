package com.welvidex.guiyiyun.ui.myextra;

import com.welvidex.guiyiyun.ui.common.DismissClickListener;

/**
 * "继续填写": back to this step of the profile wizard.
 */
class BirthContinueListener extends DismissClickListener {
    BirthContinueListener(BirthActivity activity) {
    }
}
