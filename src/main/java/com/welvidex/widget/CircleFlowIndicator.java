/*
 * Draws a row of count dots, painting the one at position with the active paint and the rest with
 * the inactive paint. Dot size and gap come from the radius and spacing attributes. setCount
 * resets the active dot to the first one and requests a new layout. setPosition converts a pager
 * position to a dot index, subtracting one in circular mode, and ignores indexes outside the row.
 */
package com.welvidex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面指示器：一排圆点，当前页的圆点高亮。
 * Attributes (styleable CircleFlowIndicator): activeColor, inactiveColor, radius, spacing, centered,
 * activeType and inactiveType (stroke or fill).
 */
public class CircleFlowIndicator extends View {
    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float spacing;
    private boolean centered;
    private int count;
    private int position;
    /**
     * True when the pager has a wrap page before the first and after the last one, so its
     * positions run 1..count.
     */
    private boolean circular;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        // By default the active dot is opaque white and filled, and inactive dots are
        // half-transparent white outlines.
        int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
        int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF);
        int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
        int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
        // Both radius and spacing default to 4 dp.
        radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
        spacing = a.getDimension(R.styleable.CircleFlowIndicator_spacing, 4 * density);
        centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
        a.recycle();
        initPaint(activePaint, activeColor, activeType);
        initPaint(inactivePaint, inactiveColor, inactiveType);
    }

    private void initPaint(Paint paint, int color, int type) {
        paint.setColor(color);
        paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        // The 1 px stroke matters only for outline dots. The +2 in onMeasure and the +1 in onDraw
        // leave room for it.
        paint.setStrokeWidth(1);
    }

    /** Number of pages; positions run 0..count-1. */
    public void setCount(int count) {
        setCount(count, false);
    }

    /**
     * Number of pages; with circular true the positions given to setPosition run 1..count (the
     * pager's wrap pages sit at 0 and count+1).
     */
    public void setCount(int count, boolean circular) {
        this.count = count;
        this.circular = circular;
        // The first dot becomes active again whenever the count changes.
        this.position = 0;
        // Layout is requested because the measured width depends on count.
        requestLayout();
        invalidate();
    }

    public void setPosition(int position) {
        // With count 3 in circular mode, positions 1..3 map to dots 0..2. The wrap pages 0 and 4
        // map to -1 and 3, which are rejected, so the highlight stays where it was.
        int index = circular ? position - 1 : position;
        if (index >= 0 && index < count) {
            this.position = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For count 3, radius 4 and spacing 4, the width is 24 + 8 + 2 = 34 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * spacing + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
        // resolveSize keeps this size unless the parent sets an exact size or a smaller maximum.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * spacing;
        float left = getPaddingLeft();
        if (centered) {
            // Half the leftover space goes on the left. For a width of 100, no padding and a 32 px
            // row, the row starts at x = 34.
            left += (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        }
        float cy = getPaddingTop() + radius + 1;
        for (int i = 0; i < count; i++) {
            // Centres are 2 * radius + spacing apart. With radius 4 and spacing 4, dot 1 is at
            // left + 4 + 12.
            float cx = left + radius + i * (2 * radius + spacing);
            canvas.drawCircle(cx, cy, radius, i == position ? activePaint : inactivePaint);
        }
    }
}
