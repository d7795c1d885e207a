/*
 * Loads the body parts for one sex in the background. On the UI thread it frees partTask, then
 * either puts the error on the load view or ends the load, caches the parts by sex and refreshes
 * through onBtnClick.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.os.AsyncTask;

import com.welvidex.core.model.BodyPart;

import java.util.List;

/**
 * 读取某性别（1女 2男）的身体部位，存进 partCache，再按当前性别刷新列表；失败时加载框显示错误和重试。
 */
class PartLoadTask extends AsyncTask<Void, Void, List<BodyPart>> {
    private final DiseaseGuideActivity activity;
    private final int sex;
    private String error;

    PartLoadTask(DiseaseGuideActivity activity, int sex) {
        this.activity = activity;
        this.sex = sex;
    }

    @Override
    protected List<BodyPart> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getBodyParts(sex);
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<BodyPart> parts) {
        activity.partTask = null;
        if (parts == null) {
            activity.loadView.setError(error);
            return;
        }
        activity.loadView.completeLoad();
        // Cached before onBtnClick so that the refresh can find this sex's parts in partCache.
        activity.partCache.put(sex, parts);
        activity.onBtnClick();
    }
}
