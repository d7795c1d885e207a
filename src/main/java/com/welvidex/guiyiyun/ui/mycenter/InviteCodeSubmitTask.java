package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Sends the invite code to the server; a code it refuses is told to the user, an accepted one
 * closes the screen with RESULT_OK.
 */
class InviteCodeSubmitTask extends AsyncTask<Void, Void, Void> {
    private final InviteCodeActivity activity;
    private final String code;
    private Exception e;

    InviteCodeSubmitTask(InviteCodeActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.getAppClient().submitInviteCode(code);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.submitTask = null;
        if (e != null) {
            activity.toastShortInfo(e.getMessage());
        } else {
            activity.toastShortInfo("邀请码已提交");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
