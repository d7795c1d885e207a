package com.welvidex.guiyiyun.ui.health;

import android.os.AsyncTask;

import com.welvidex.appclient.app.UserInfo;

/**
 * Loads the user's information from the server into the login info, then shows the personal
 * file; the load view shows the error with its retry button when it fails.
 */
class LoadInfoTask extends AsyncTask<Void, Void, UserInfo> {
    private final UserArchivesActivity activity;
    private Exception e;

    LoadInfoTask(UserArchivesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadView.startLoad();
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
        try {
            return activity.getAppClient().readUserInfo();
        } catch (Exception e) {
            this.e = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserInfo info) {
        activity.loadTask = null;
        if (e == null) {
            activity.loadView.completeLoad();
            activity.getLoginInfo().setUserInfo(info);
            activity.getLoginInfo().save();
            activity.refreshView();
        } else {
            activity.loadView.setError(e.getMessage());
        }
    }
}
