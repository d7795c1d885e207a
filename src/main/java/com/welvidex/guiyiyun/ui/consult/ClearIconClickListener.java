/*
 * Clicking wipes the search history through SearchActivity, then empties the history adapter and
 * shows the no-data view.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.view.View;

/**
 * 清除图标：清空搜索历史，列表随之清空
 */
class ClearIconClickListener implements View.OnClickListener {
    private final SearchActivity activity;

    ClearIconClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearHistory();
        activity.historyAdapter.setItems(new String[0]);
        activity.noDataView.setVisibility(View.VISIBLE);
    }
}
