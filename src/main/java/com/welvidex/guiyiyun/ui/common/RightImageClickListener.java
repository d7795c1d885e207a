package com.welvidex.guiyiyun.ui.common;

/**
 * Hands a click on the title bar's right image to the TitleView's OnRightClickListener.
 */
class RightImageClickListener extends RightClickForwarder {
    RightImageClickListener(TitleView titleView) {
        super(titleView);
    }
}
