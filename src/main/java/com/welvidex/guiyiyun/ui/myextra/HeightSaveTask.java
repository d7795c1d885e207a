package com.welvidex.guiyiyun.ui.myextra;

import android.content.Intent;
import android.os.AsyncTask;

import com.welvidex.appclient.app.UserInfo;

import org.json.JSONObject;

/**
 * Saves the user's 身高 with the rest of his info on the server and in the login info, then opens the next step, WeightActivity.
 */
class HeightSaveTask extends AsyncTask<Void, Void, UserInfo> {
    private final HeightActivity activity;
    private final String height;
    private Exception e;

    HeightSaveTask(HeightActivity activity, String height) {
        this.activity = activity;
        this.height = height;
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
        try {
            JSONObject json = new JSONObject();
            activity.userInfo.serialize(json);
            UserInfo info = new UserInfo();
            info.deserialize(json);
            info.setHeight(Integer.parseInt(height));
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
            activity.startActivityForResult(new Intent(activity, WeightActivity.class), 333);
        }
    }
}
