/*
 * Customizes a DatePicker so that, whenever a child view is added, the text field of the first
 * NumberPicker inside it is shown at size 12 in red and cannot take focus. All three addView
 * overloads call the parent first and then run the styling on the new child.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置第一个选择器输入框的文字样式并禁止其获取焦点
     */
    public void hideDayPickerText(View view){
        // The casts assume that the child is a LinearLayout whose first child is a ViewGroup
        // holding a NumberPicker first; any other layout throws ClassCastException, and a
        // non-focusable field can only be scrolled, not typed into.
        if(((NumberPicker)(((ViewGroup) ((LinearLayout) view).getChildAt(0)).getChildAt(0))).getChildAt(0) instanceof EditText) {
            ((EditText) ((NumberPicker) (((ViewGroup) ((LinearLayout) view).getChildAt(0)).getChildAt(0))).getChildAt(0)).setTextSize(12);
            ((EditText) ((NumberPicker) (((ViewGroup) ((LinearLayout) view).getChildAt(0)).getChildAt(0))).getChildAt(0)).setTextColor(Color.RED);
            ((EditText) ((NumberPicker) (((ViewGroup) ((LinearLayout) view).getChildAt(0)).getChildAt(0))).getChildAt(0)).setFocusable(false);
        }
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // super runs first, so the child is attached before its nested picker is styled.
        super.addView(child, index, params);
        hideDayPickerText(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        hideDayPickerText(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        hideDayPickerText(child);
    }
}
