package com.welvidex.guiyiyun.ui.myextra;

import android.content.Intent;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.ui.common.UserInfoSaveTask;

/**
 * Saves the user's 性别 with the rest of his info on the server and in the login info, then opens the next step, BirthActivity.
 */
class SexSaveTask extends UserInfoSaveTask {
    private final SexActivity activity;
    private final String gender;

    SexSaveTask(SexActivity activity, String gender) {
        super(activity, activity.userInfo);
        this.activity = activity;
        this.gender = gender;
    }

    @Override
    protected void change(UserInfo info) {
        info.setSex("M".equals(gender));
    }

    @Override
    protected void onPostExecute(UserInfo info) {
        activity.saveTask = null;
        activity.progressDialog.dismiss();
        super.onPostExecute(info);
    }

    @Override
    protected void onSaved(UserInfo info) {
        activity.userInfo = info;
        activity.startActivityForResult(new Intent(activity, BirthActivity.class), 111);
    }
}
