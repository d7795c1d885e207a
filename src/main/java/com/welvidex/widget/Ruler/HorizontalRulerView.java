package com.welvidex.widget.Ruler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 刻度尺（水平）：向左拖动值变大；选中的值显示在绑定的文字上，单位文字在有值后显示。
 */
public class HorizontalRulerView extends CustomRulerView {

    public HorizontalRulerView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    /** The text that shows the selected value, and its unit's text, shown once there is a value. */
    public void addTextView(TextView valueView, TextView unitView) {
        addTextView(valueView);
        unitView.setVisibility(View.VISIBLE);
    }
}
