package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.guiyiyun.ui.common.SaveAndFinishTask;

/**
 * Sends the invite code to the server; a code it refuses is told to the user, an accepted one
 * closes the screen with RESULT_OK.
 */
class InviteCodeSubmitTask extends SaveAndFinishTask {
    private final InviteCodeActivity activity;
    private final String code;

    InviteCodeSubmitTask(InviteCodeActivity activity, String code) {
        super(activity, "邀请码已提交");
        this.activity = activity;
        this.code = code;
    }

    @Override
    protected void save() throws Exception {
        activity.getAppClient().submitInviteCode(code);
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.submitTask = null;
        super.onPostExecute(result);
    }
}
