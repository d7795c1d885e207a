package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

import com.welvidex.appclient.app.UserInfo;

import org.json.JSONObject;

/**
 * Saves one item of the personal file, chosen by its type: 1 gender ("M"/"W"), 2 birthday
 * ("yyyy-MM-dd"), 9 blood type code, 10 marriage code. A copy of the shown information is
 * changed and sent; once the server has it, it becomes the login info and the screen shows it.
 */
class SaveInfoTask extends AsyncTask<Void, Void, UserInfo> {
    private final UserArchivesActivity activity;
    private final int type;
    private final String value;
    private Exception e;

    SaveInfoTask(UserArchivesActivity activity, int type, String value) {
        this.activity = activity;
        this.type = type;
        this.value = value;
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
        try {
            JSONObject json = new JSONObject();
            activity.userInfo.serialize(json);
            UserInfo info = new UserInfo();
            info.deserialize(json);
            switch (type) {
                case 1:
                    info.setSex("M".equals(value));
                    break;
                case 2:
                    info.setBirthday(value);
                    break;
                case 9:
                    info.setBloodType(Integer.parseInt(value));
                    break;
                case 10:
                    info.setMarriage(Integer.parseInt(value));
                    break;
            }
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
        activity.progress.dismiss();
        if (e == null) {
            activity.getLoginInfo().setUserInfo(info);
            activity.getLoginInfo().save();
            activity.refreshView();
            activity.toastShortInfo("保存成功");
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
