package com.welvidex.guiyiyun.ui.health;

import com.welvidex.appclient.app.UserInfo;
import com.welvidex.guiyiyun.ui.common.UserInfoSaveTask;

/**
 * Saves one item of the personal file, chosen by its type: 1 gender ("M"/"W"), 2 birthday
 * ("yyyy-MM-dd"), 9 blood type code, 10 marriage code. A copy of the shown information is
 * changed and sent; once the server has it, it becomes the login info and the screen shows it.
 */
class SaveInfoTask extends UserInfoSaveTask {
    private final UserArchivesActivity activity;
    private final int type;
    private final String value;

    SaveInfoTask(UserArchivesActivity activity, int type, String value) {
        super(activity, activity.userInfo);
        this.activity = activity;
        this.type = type;
        this.value = value;
    }

    @Override
    protected void change(UserInfo info) {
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
    }

    @Override
    protected void onPostExecute(UserInfo info) {
        activity.saveTask = null;
        activity.progress.dismiss();
        super.onPostExecute(info);
    }

    @Override
    protected void onSaved(UserInfo info) {
        activity.refreshView();
        activity.toastShortInfo("保存成功");
    }
}
