/*
 * Hands the search screen's title bar back action to the shared FinishClickListener, bound to that
 * screen.
 */
package com.welvidex.guiyiyun.ui.consult;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * 搜索页标题栏的返回
 */
class SearchTitleListener extends FinishClickListener {
    SearchTitleListener(SearchActivity activity) {
        super(activity);
    }
}
