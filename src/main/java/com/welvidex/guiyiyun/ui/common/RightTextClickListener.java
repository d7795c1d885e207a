package com.welvidex.guiyiyun.ui.common;

/**
 * Hands a click on the title bar's right text to the TitleView's OnRightClickListener.
 */
class RightTextClickListener extends RightClickForwarder {
    RightTextClickListener(TitleView titleView) {
        super(titleView);
    }
}
