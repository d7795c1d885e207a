package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The title's back button closes the invite code screen.
 */
class InviteCodeTitleClickListener extends FinishClickListener {
    InviteCodeTitleClickListener(InviteCodeActivity activity) {
        super(activity);
    }
}
