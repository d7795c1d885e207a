package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title's back button closes the invite code screen.
 */
class InviteCodeTitleClickListener implements ClickListener {
    private final InviteCodeActivity activity;

    InviteCodeTitleClickListener(InviteCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
