/*
 * Single callback, with no arguments, for a click; the clicked view is not passed.
 */
package com.welvidex.guiyiyun.ui.common;

/**
 * 标题栏左侧（返回）按钮的点击回调，见 TitleView。
 */
public interface ClickListener {
    void onClick();
}
