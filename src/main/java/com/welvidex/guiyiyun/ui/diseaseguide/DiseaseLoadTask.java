/*
 * Fetches one body part's diseases in the background. On the UI thread it frees diseaseTask, then
 * on success fills diseaseCache, the empty view and the adapter. A failure only shows a toast and
 * caches nothing, so the part can be fetched again.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.core.model.DiseaseKeyword;

import java.util.List;

/**
 * 读取某部位在当前性别下的疾病，存进 diseaseCache（键 "部位id|性别"）并显示，没有疾病时显示空提示。
 */
class DiseaseLoadTask extends AsyncTask<Void, Void, List<DiseaseKeyword>> {
    private final DiseaseGuideActivity activity;
    private final long partId;
    private final int sex;
    private String error;

    DiseaseLoadTask(DiseaseGuideActivity activity, long partId) {
        this.activity = activity;
        this.partId = partId;
        // The sex is read once here, so the request and the cache key agree even if the gender
        // changes mid-load; part 12 with sex 2 is cached under "12|2".
        this.sex = activity.getGenderType();
    }

    @Override
    protected List<DiseaseKeyword> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getDiseaseByPart(partId, sex);
        } catch (Exception e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DiseaseKeyword> diseases) {
        activity.diseaseTask = null;
        if (diseases == null) {
            activity.toastShortInfo(error);
            return;
        }
        activity.diseaseCache.put(partId + "|" + sex, diseases);
        activity.emptyView.setVisibility(diseases.isEmpty() ? View.VISIBLE : View.GONE);
        activity.diseaseAdapter.setItems(diseases);
    }
}
