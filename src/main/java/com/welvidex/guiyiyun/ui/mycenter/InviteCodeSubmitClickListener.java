package com.welvidex.guiyiyun.ui.mycenter;

import android.view.View;

/**
 * "确定" sends the typed invite code, unless it is empty or a send is running.
 */
class InviteCodeSubmitClickListener implements View.OnClickListener {
    private final InviteCodeActivity activity;

    InviteCodeSubmitClickListener(InviteCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String code = activity.codeInput.getText().toString().trim();
        if (code.length() == 0) {
            activity.codeInput.setError("请输入邀请码");
        } else if (activity.submitTask == null) {
            activity.submitTask = activity.submitInviteCode(code);
        }
    }
}
