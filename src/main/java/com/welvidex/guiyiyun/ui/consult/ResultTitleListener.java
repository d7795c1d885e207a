/*
 * Hands the search result screen's title bar back action to the shared FinishClickListener, bound
 * to that screen.
 */
package com.welvidex.guiyiyun.ui.consult;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * 搜索结果页标题栏的返回
 */
class ResultTitleListener extends FinishClickListener {
    ResultTitleListener(SearchResultActivity activity) {
        super(activity);
    }
}
