package com.welvidex.guiyiyun.ui.common;

import android.view.View;

/**
 * Hands a click on the title bar's right button (image or text) to the TitleView's OnRightClickListener.
 */
class RightClickForwarder implements View.OnClickListener {
    private final TitleView titleView;

    RightClickForwarder(TitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {
        if (titleView.rightListener != null) {
            titleView.rightListener.onRightClick(v);
        }
    }
}
