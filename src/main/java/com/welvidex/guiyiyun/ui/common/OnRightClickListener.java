/*
 * Callback that receives the view that was clicked, image or text.
 */
package com.welvidex.guiyiyun.ui.common;

import android.view.View;

/**
 * 标题栏右侧按钮（图片或文字）的点击回调，见 TitleView。
 */
public interface OnRightClickListener {
    void onRightClick(View view);
}
