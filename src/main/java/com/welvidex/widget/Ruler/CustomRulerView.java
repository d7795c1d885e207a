/*
 * A ruler whose float value stays within minValue..maxValue. Dragging shifts the value by the
 * distance moved divided by unitGap, and releasing snaps it to a whole number. onDraw places each
 * whole-number tick relative to the value, so the tick for the current value sits under the centre
 * indicator. The horizontal flag, set only through the package-private constructor, switches the
 * axis.
 */
package com.welvidex.widget.Ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 刻度尺（竖直）：拖动刻度选一个整数值，中间的指示线对着的就是选中的值，显示在绑定的文字上。
 * 每格一个单位，每5格一个中刻度，每10格一个长刻度并标数字；向上拖动值变大。
 */
public class CustomRulerView extends View {
    private final boolean horizontal;
    /**
     * Each unit of value is 10 dp apart on screen.
     */
    private final float unitGap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minValue = 0;
    private int maxValue = 100;
    /**
     * The value is fractional during a drag and becomes whole on release.
     */
    private float value;
    private float lastTouch;
    private TextView valueView;

    public CustomRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    CustomRulerView(Context context, AttributeSet attrs, boolean horizontal) {
        super(context, attrs);
        this.horizontal = horizontal;
        this.unitGap = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The new bounds apply from the next setValue, which clamps to them.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    /** The value shown first, kept within the range. */
    public void setInitialValue(int initialValue) {
        setValue(initialValue);
    }

    /** The text that shows the selected value. */
    public void addTextView(TextView valueView) {
        this.valueView = valueView;
        // Re-applies the current value so the new text shows it at once.
        setValue(value);
    }

    private void setValue(float newValue) {
        value = Math.max(minValue, Math.min(maxValue, newValue));
        if (valueView != null) {
            // The text shows the rounded value, so 37.6 shows as 38.
            valueView.setText(String.valueOf(Math.round(value)));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = horizontal ? event.getX() : event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving toward smaller coordinates raises the value. From 200 to 180 px with a 20
                // px unitGap, the value rises by 1.
                setValue(value + (lastTouch - position) / unitGap);
                break;
            default:
                // UP, CANCEL and any other action snap the value to the nearest whole number.
                setValue(Math.round(value));
                break;
        }
        // The last position is updated on every event, DOWN included, so the first MOVE is
        // measured from the touch-down point.
        lastTouch = position;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float length = horizontal ? getWidth() : getHeight();
        float depth = horizontal ? getHeight() : getWidth();
        float centre = length / 2;
        // Only the units that fit on screen are drawn. For a 400 px length, a 20 px gap and a
        // value of 50.5, the centre is 200, so ticks 40..61 are drawn, within the bounds.
        int first = (int) Math.max(minValue, Math.floor(value - centre / unitGap));
        int last = (int) Math.min(maxValue, Math.ceil(value + centre / unitGap));
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2);
        for (int i = first; i <= last; i++) {
            // The current value maps to the centre. With a value of 50.5, tick 51 lands 10 px past
            // the centre.
            float at = centre + (i - value) * unitGap;
            // Ticks for multiples of 10 are 45% of the depth, multiples of 5 are 30%, and all
            // others are 18%.
            float tick = depth * (i % 10 == 0 ? 0.45f : i % 5 == 0 ? 0.3f : 0.18f);
            if (horizontal) {
                canvas.drawLine(at, 0, at, tick, paint);
            } else {
                canvas.drawLine(0, at, tick, at, paint);
            }
            if (i % 10 == 0) {
                String label = String.valueOf(i);
                if (horizontal) {
                    canvas.drawText(label, at - paint.measureText(label) / 2, tick + paint.getTextSize(), paint);
                } else {
                    // The label sits 6 px past its tick, with its baseline moved down a third of
                    // the text size so it lines up with the tick.
                    canvas.drawText(label, tick + 6, at + paint.getTextSize() / 3, paint);
                }
            }
        }
        // The indicator is drawn last, so it lies on top of the ticks.
        paint.setColor(Color.parseColor("#1B9FD6"));
        paint.setStrokeWidth(4);
        if (horizontal) {
            canvas.drawLine(centre, 0, centre, depth * 0.5f, paint);
        } else {
            canvas.drawLine(0, centre, depth * 0.5f, centre, paint);
        }
    }
}
