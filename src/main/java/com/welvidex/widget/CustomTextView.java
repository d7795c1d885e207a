/*
 * A TextView whose only addition is setViewText, which passes the string on to setText.
 */
package com.welvidex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示医生简介、专长等长段文字的文本框。
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewText(String text) {
        setText(text);
    }
}
