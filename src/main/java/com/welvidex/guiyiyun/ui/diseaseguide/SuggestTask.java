/*
 * Fetches suggestions for the typed text in the background; failures are dropped silently and
 * leave the list as it was.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.os.AsyncTask;
import android.view.View;

import com.welvidex.core.model.DiseaseKeyword;

import java.util.List;

/**
 * 输入时的联想词（疾病和搜索词），显示在列表里（mode 1）。
 */
class SuggestTask extends AsyncTask<Void, Void, List<DiseaseKeyword>> {
    private final DoctorListActivity activity;
    private final String keyword;

    SuggestTask(DoctorListActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    protected List<DiseaseKeyword> doInBackground(Void... params) {
        try {
            return activity.getAppClient().suggestDisease(keyword);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<DiseaseKeyword> list) {
        activity.suggestTask = null;
        if (list != null) {
            // Success puts the adapter back in mode 1, even from doctor results, and hides the
            // empty view, so an empty suggestion list shows a blank list.
            activity.adapter.setItems(list, 1);
            activity.emptyView.setVisibility(View.GONE);
        }
    }
}
