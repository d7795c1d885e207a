package com.welvidex.guiyiyun.ui.consult;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * 搜索结果页标题栏的返回
 */
class ResultTitleListener implements ClickListener {
    private final SearchResultActivity activity;

    ResultTitleListener(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
