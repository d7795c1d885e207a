package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.guiyiyun.ui.common.FinishClickListener;

/**
 * The title's back button closes my follows.
 */
class MyFocusTitleClickListener extends FinishClickListener {
    MyFocusTitleClickListener(MyFocusActivity activity) {
        super(activity);
    }
}
