/*
 * ListView that forwards every scroll change to an optional ScrollListener and calls an optional
 * BottomListener whenever the list can no longer scroll down.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MeasureListView extends ListView {

    private ScrollListener scrollListener;
    private BottomListener bottomListener;

    public MeasureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // canScrollVertically(1) is false at the end of the list, so onReachBottom fires on every
        // scroll change there and can fire several times in a row; it runs before the general
        // scroll callback.
        if (!canScrollVertically(1)) {
            if (bottomListener != null) {
                bottomListener.onReachBottom();
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public void setBottomListener(BottomListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

}
