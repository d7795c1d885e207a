package com.welvidex.guiyiyun.ui.common;

import android.view.View;

/**
 * Hands a click on the title bar's left (back) part to the TitleView's ClickListener.
 */
class LeftButtonClickListener implements View.OnClickListener {
    private final TitleView titleView;

    LeftButtonClickListener(TitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {
        if (titleView.leftListener != null) {
            titleView.leftListener.onClick();
        }
    }
}
