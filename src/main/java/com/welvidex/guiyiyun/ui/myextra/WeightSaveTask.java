package com.welvidex.guiyiyun.ui.myextra;

import android.app.Activity;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.ui.common.UserInfoSaveTask;

/**
 * Saves the user's 体重 with the rest of his info on the server and in the login info, and, the last step, closes the wizard.
 */
class WeightSaveTask extends UserInfoSaveTask {
    private final WeightActivity activity;
    private final String weight;

    WeightSaveTask(WeightActivity activity, String weight) {
        super(activity, activity.userInfo);
        this.activity = activity;
        this.weight = weight;
    }

    @Override
    protected void change(UserInfo info) {
        info.setWeight(Integer.parseInt(weight));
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
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
