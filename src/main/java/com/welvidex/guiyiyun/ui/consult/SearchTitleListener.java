package com.welvidex.guiyiyun.ui.consult;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * 搜索页标题栏的返回
 */
class SearchTitleListener implements ClickListener {
    private final SearchActivity activity;

    SearchTitleListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
