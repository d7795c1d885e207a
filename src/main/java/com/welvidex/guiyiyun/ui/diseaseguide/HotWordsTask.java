/*
 * Fetches the hot search words in the background. On the UI thread it frees hotWordsTask, then
 * either shows the history alone on failure, or stores the words on the activity, builds their
 * view and then shows the history.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.os.AsyncTask;

import java.util.List;

/**
 * 读取热门搜索词，建好热词区后显示历史；失败时只显示历史，下次再取。
 */
class HotWordsTask extends AsyncTask<Void, Void, List<String>> {
    private final DoctorListActivity activity;

    HotWordsTask(DoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        try {
            return activity.getAppClient().getHotWords();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<String> words) {
        activity.hotWordsTask = null;
        if (words == null) {
            // Failure shows no message; the history goes straight into the adapter in mode 1.
            activity.adapter.setItems(activity.loadHistory(), 1);
            return;
        }
        activity.hotWords = words;
        activity.buildHotWordsView();
        activity.showHistory();
    }
}
