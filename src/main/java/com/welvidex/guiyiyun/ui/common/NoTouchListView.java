/*
 * ListView that intercepts every touch, so whole gestures go to its own onTouchEvent.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 行内控件不接收触摸的 ListView：行里嵌套的列表（如订单的药品列表）拿不到点击，
 * 点在行内任何地方都是这一行的点击，滚动也由本列表处理。
 */
public class NoTouchListView extends ListView {

    public NoTouchListView(Context context) {
        super(context);
    }

    public NoTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting from DOWN onward means no row child ever sees any event of a gesture.
        return true;
    }
}
