/*
 * Arranges children left to right and starts a new line when the next child, with its horizontal
 * margins, would pass the available width. onMeasure runs this wrapping over freshly measured
 * children to add up the line heights. onLayout repeats the same break rule over the measured
 * sizes and records each line's views and height in two lists that share an index. It then places
 * the lines from top to bottom.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyFlowLayout extends ViewGroup
{
	/**
	 * One list of views per line, rebuilt on every layout pass; lineHeights holds the matching
	 * line height at the same index.
	 */
	private List lineViews = new ArrayList();
	private List lineHeights = new ArrayList();

	public MyFlowLayout(Context context)
	{
		this(context, null);
	}

	public MyFlowLayout(Context context, AttributeSet attributeset)
	{
		this(context, attributeset, 0);
	}

	public MyFlowLayout(Context context, AttributeSet attributeset, int defStyle)
	{
		super(context, attributeset, defStyle);
	}

	/**
	 * Children inflated from XML get margin-aware params, so layout_margin attributes are read and
	 * the casts to MarginLayoutParams in measuring and layout hold.
	 */
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeset)
	{
		return new android.view.ViewGroup.MarginLayoutParams(getContext(), attributeset);
	}

	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new android.view.ViewGroup.MarginLayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Cleared first because onLayout can run many times, and lines from an earlier pass would
		// otherwise be placed again.
		lineViews.clear();
		lineHeights.clear();
		int width = getWidth();
		int lineWidth = 0;
		int lineHeight = 0;
		List list = new ArrayList();
		android.view.ViewGroup.MarginLayoutParams marginlayoutparams = null;
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++)
		{
			View view = getChildAt(index);
			marginlayoutparams = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
			int childWidth = view.getMeasuredWidth();
			int childHeight = view.getMeasuredHeight();
			// Breaks before this child when it would not fit; if the very first child is already
			// wider than the view, an empty line of height 0 is recorded first and the child sits
			// alone on the next line.
			if ((childWidth + lineWidth + marginlayoutparams.leftMargin + marginlayoutparams.rightMargin) > width)
			{
				lineHeights.add(Integer.valueOf(lineHeight));
				lineViews.add(list);
				lineWidth = 0;
				lineHeight = (0 + childHeight + marginlayoutparams.topMargin + marginlayoutparams.bottomMargin);
				list = new ArrayList();
			}
			int newLineWidth = lineWidth + childWidth + marginlayoutparams.leftMargin + marginlayoutparams.rightMargin;
			int newLineHeight = Math.max(lineHeight, 0 + childHeight + marginlayoutparams.topMargin + marginlayoutparams.bottomMargin);
			list.add(view);
			lineWidth = newLineWidth;
			lineHeight = newLineHeight;
		}

		// The last line never meets a break, so it is closed here; with no children this records
		// one empty line of height 0.
		lineHeights.add(Integer.valueOf(lineHeight));
		lineViews.add(list);
		int lineCount = lineViews.size();
		int lineIndex = 0;
		int lineTop = 0;
		// Each line starts at x = 0, and its y is the sum of the earlier line heights; lines of 40
		// and 50 put the third line at y = 90.
		for (int count = lineCount; lineIndex < count; lineIndex++)
		{
			List lineList = (List) lineViews.get(lineIndex);
			int currentLineHeight = ((Integer) lineHeights.get(lineIndex)).intValue();
			int childLeft = 0;
			for (int viewIndex = 0; viewIndex < lineList.size(); viewIndex++)
			{
				View child = (View) lineList.get(viewIndex);
				// Gone children are not placed and take no width here, but they
				// still counted toward line breaks above.
				if (child.getVisibility() != View.GONE)
				{
					android.view.ViewGroup.MarginLayoutParams childParams = (android.view.ViewGroup.MarginLayoutParams) child.getLayoutParams();
					// The child is offset inside its slot by its left and top margins, and the
					// next child starts after this one's width plus both horizontal margins.
					int viewLeft = childLeft + childParams.leftMargin;
					int viewTop = lineTop + childParams.topMargin;
					int viewRight = viewLeft + child.getMeasuredWidth();
					int viewBottom = viewTop + child.getMeasuredHeight();
					child.layout(viewLeft, viewTop, viewRight, viewBottom);
					childLeft += child.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;
				}
			}

			lineTop += currentLineHeight;
		}

	}

	/**
	 * The reported width is always the width size given; the height is the sum of the line
	 * heights. With width 300 and three children 120 wide and 40 tall with no margins, the line
	 * widths run 120, then 240, then 360 > 300 wraps, so the height is 40 + 40 = 80.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int lineWidth = 0;
		int totalHeight = 0;
		int lineHeight = 0;
		int maxWidth = 0;
		int widthSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++)
		{
			View view = getChildAt(index);
			// Children are measured with the parent's own specs; their margins are added below
			// rather than passed into the measurement.
			measureChild(view, widthMeasureSpec, heightMeasureSpec);
			android.view.ViewGroup.MarginLayoutParams marginlayoutparams = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
			int childWidth = view.getMeasuredWidth() + marginlayoutparams.leftMargin + marginlayoutparams.rightMargin;
			int childHeight = view.getMeasuredHeight() + marginlayoutparams.topMargin + marginlayoutparams.bottomMargin;
			if (lineWidth + childWidth > widthSize)
			{
				// the child starts a new line
				maxWidth = Math.max(maxWidth, lineWidth);
				lineWidth = childWidth;
				totalHeight += lineHeight;
				lineHeight = childHeight;
			}
			else
			{
				int newLineWidth = lineWidth + childWidth;
				lineWidth = newLineWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
			// The last child closes the final line; with no children the loop never runs and the
			// height stays 0.
			if (index == childCount - 1)
			{
				maxWidth = Math.max(maxWidth, lineWidth);
				totalHeight += lineHeight;
			}
		}

		// The height mode and size are not consulted, so the layout always asks for exactly its
		// content height.
		setMeasuredDimension(widthSize, totalHeight);
	}
}
