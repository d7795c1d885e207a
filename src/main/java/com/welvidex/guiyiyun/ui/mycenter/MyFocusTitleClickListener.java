package com.welvidex.guiyiyun.ui.mycenter;

import com.welvidex.guiyiyun.ui.common.ClickListener;

/**
 * The title's back button closes my follows.
 */
class MyFocusTitleClickListener implements ClickListener {
    private final MyFocusActivity activity;

    MyFocusTitleClickListener(MyFocusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
