/*
 * Draws a full grey ring and, over it, a blue arc that runs clockwise from the top and covers the
 * progress fraction. setProgress clamps the fraction and redraws.
 */
package com.welvidex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上画出已完成的部分(0.0 - 1.0)
 */
public class CircularProgressBar extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings use a 3 dp stroke.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#1B9FD6"));
    }


    public void setProgress(float progress) {
        // Values outside 0..1 are clamped, so 1.5 draws a full ring and -0.2 draws no arc.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = backgroundPaint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke so the whole stroke stays inside the view. A view
        // that is not square gives an ellipse.
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, backgroundPaint);
        // -90 degrees is twelve o'clock. A progress of 0.25 sweeps 90 degrees, to three o'clock,
        // and useCenter false draws only the arc.
        canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
    }
}
