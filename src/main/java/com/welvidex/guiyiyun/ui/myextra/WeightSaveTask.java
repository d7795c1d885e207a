package com.welvidex.guiyiyun.ui.myextra;

import android.app.Activity;
import android.os.AsyncTask;

import com.welvidex.appclient.app.UserInfo;

import org.json.JSONObject;

/**
 * Saves the user's 体重 with the rest of his info on the server and in the login info, and, the last step, closes the wizard.
 */
class WeightSaveTask extends AsyncTask<Void, Void, UserInfo> {
    private final WeightActivity activity;
    private final String weight;
    private Exception e;

    WeightSaveTask(WeightActivity activity, String weight) {
        this.activity = activity;
        this.weight = weight;
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
        try {
            JSONObject json = new JSONObject();
            activity.userInfo.serialize(json);
            UserInfo info = new UserInfo();
            info.deserialize(json);
            info.setWeight(Integer.parseInt(weight));
            activity.getAppClient().saveUserInfo(info);
            return info;
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserInfo info) {
        activity.saveTask = null;
        activity.progressDialog.dismiss();
        if (e != null) {
            activity.toastShortInfo(e.getMessage());
        } else {
            activity.userInfo = info;
            activity.getLoginInfo().setUserInfo(info);
            activity.getLoginInfo().save();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
