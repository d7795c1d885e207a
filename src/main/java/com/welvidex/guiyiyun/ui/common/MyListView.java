/*
 * Behaves as a ListView, except that vertical overscroll may reach half of the list's current
 * height.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView
{
	private float scrollFraction = 0.0f;
	private int scrollPosition = 0;
	private int overScrollLimit = 10;
	private boolean overScrollEnabled = false;

	public MyListView(Context context)
	{
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
		// The caller's vertical overscroll limit is replaced: a list 800 pixels tall can be
		// dragged 400 pixels past either end, and the horizontal limit passes through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, getHeight() / 2, isTouchEvent);
	}
}
