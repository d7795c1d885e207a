package com.welvidex.guiyiyun.ui.common;

import android.os.AsyncTask;

import com.welvidex.appclient.app.UserInfo;

import org.json.JSONObject;

/**
 * Saves one item of the user's information: a copy of the shown information, with the item changed, is sent to the
 * server; once the server has it, it becomes the login info (kept) and the screen goes on with it, else the screen
 * tells the error.
 */
public abstract class UserInfoSaveTask extends AsyncTask<Void, Void, UserInfo> {
    private final BaseActivity activity;
    private final UserInfo shownInfo;
    private Exception e;

    protected UserInfoSaveTask(BaseActivity activity, UserInfo shownInfo) {
        this.activity = activity;
        this.shownInfo = shownInfo;
    }

    /** Sets the saved item on the copy that is sent (on the worker thread). */
    protected abstract void change(UserInfo info) throws Exception;

    /** The server and the login info have the changed information. */
    protected abstract void onSaved(UserInfo info);

    @Override
    protected UserInfo doInBackground(Void... params) {
        try {
            JSONObject json = new JSONObject();
            shownInfo.serialize(json);
            UserInfo info = new UserInfo();
            info.deserialize(json);
            change(info);
            activity.getAppClient().saveUserInfo(info);
            return info;
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserInfo info) {
        if (e == null) {
            activity.getLoginInfo().setUserInfo(info);
            activity.getLoginInfo().save();
            onSaved(info);
        } else {
            activity.toastShortInfo(e.getMessage());
        }
    }
}
