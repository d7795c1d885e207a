package com.welvidex.guiyiyun.ui.health;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.ui.common.LoadViewTask;

/**
 * Loads the user's information from the server into the login info, then shows the personal
 * file; the load view shows the error with its retry button when it fails.
 */
class LoadInfoTask extends LoadViewTask<UserInfo> {
    private final UserArchivesActivity activity;

    LoadInfoTask(UserArchivesActivity activity) {
        super(activity.loadView);
        this.activity = activity;
    }

    @Override
    protected UserInfo load() throws Exception {
        return activity.getAppClient().readUserInfo();
    }

    @Override
    protected void onPostExecute(UserInfo info) {
        activity.loadTask = null;
        super.onPostExecute(info);
    }

    @Override
    protected void show(UserInfo info) {
        activity.getLoginInfo().setUserInfo(info);
        activity.getLoginInfo().save();
        activity.refreshView();
    }
}
