package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView
{
    private OnBottomListener bottomListener;
    private OnScrollChangeListener scrollListener;

    public MyScrollView(Context context,AttributeSet attributeset)
    {
        super(context,attributeset);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
    	super.onScrollChanged(l, t, oldl, oldt);
		// The bottom callback fires on every scroll change while the viewport's bottom edge is at
		// or past the content range, so it can fire more than once.
		if (getScrollY() + getHeight() >= computeVerticalScrollRange() && bottomListener!=null)
		{
			// 已经滚动到底部了
			bottomListener.onBottom();
		}
		// The raw scroll callback runs after the bottom check, on every change.
		if (scrollListener!=null){
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
    }
    
    public void setBottomListener(OnBottomListener bottomListener){
    	this.bottomListener = bottomListener;
    }
    public void setScrollListener(OnScrollChangeListener scrollListener){
    	this.scrollListener = scrollListener;
    }

    /**
     * Called on every change of the scroll position (new and old x, y). Declared here: View's own
     * OnScrollChangeListener (API 23) would otherwise take this name.
     */
    public interface OnScrollChangeListener
    {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
