package com.welvidex.guiyiyun.ui.myextra;

import android.content.Intent;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.ui.common.UserInfoSaveTask;

/**
 * Saves the user's 身高 with the rest of his info on the server and in the login info, then opens the next step, WeightActivity.
 */
class HeightSaveTask extends UserInfoSaveTask {
    private final HeightActivity activity;
    private final String height;

    HeightSaveTask(HeightActivity activity, String height) {
        super(activity, activity.userInfo);
        this.activity = activity;
        this.height = height;
    }

    @Override
    protected void change(UserInfo info) {
        info.setHeight(Integer.parseInt(height));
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
        activity.startActivityForResult(new Intent(activity, WeightActivity.class), 333);
    }
}
