package com.welvidex.guiyiyun.ui.myextra;

import android.content.Intent;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.ui.common.UserInfoSaveTask;

/**
 * Saves the user's 出生日期 with the rest of his info on the server and in the login info, then opens the next step, HeightActivity.
 */
class BirthSaveTask extends UserInfoSaveTask {
    private final BirthActivity activity;
    private final String birthday;

    BirthSaveTask(BirthActivity activity, String birthday) {
        super(activity, activity.userInfo);
        this.activity = activity;
        this.birthday = birthday;
    }

    @Override
    protected void change(UserInfo info) {
        info.setBirthday(birthday);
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
        activity.startActivityForResult(new Intent(activity, HeightActivity.class), 222);
    }
}
