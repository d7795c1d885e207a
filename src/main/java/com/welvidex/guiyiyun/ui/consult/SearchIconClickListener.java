/*
 * A tap on the search icon asks the search screen to submit its current query; the listener keeps
 * no state of its own.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.view.View;

/**
 * 搜索图标：提交搜索
 */
class SearchIconClickListener implements View.OnClickListener {
    private final SearchActivity activity;

    SearchIconClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitSearch();
    }
}
