/*
 * Shows a drawable through two matrices: baseMatrix fits it centred in the view and suppMatrix
 * holds the user's zoom and pan. Pinch, drag and double-tap change suppMatrix, and each change
 * goes through applyMatrix, which combines both into drawMatrix, pulls the image back into place
 * and sets it on the ImageView. A new drawable or view size rebuilds baseMatrix and resets the
 * zoom to 1.
 */
package com.welvidex.guiyiyun.ui.common.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片居中适应视图，双指缩放（1到3倍），放大后可拖动，双击放大或还原
 */
public class PhotoView extends ImageView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = getScale() * factor;
                // At 2.8 with a pinch factor of 1.2 the target is 3.36, so the factor becomes 3 /
                // 2.8 and the zoom lands exactly on 3.
                if (target < MIN_SCALE) {
                    factor = MIN_SCALE / getScale();
                } else if (target > MAX_SCALE) {
                    factor = MAX_SCALE / getScale();
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous minus the current position, so negating them
                // moves the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From 2.5 a double tap returns to 1; from 1.5 it goes to 2.
                zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * 当前相对于适应视图大小的缩放倍数
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Reading only suppMatrix leaves out the fit scale; X alone suffices because every scale
        // applied to it is uniform.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 以(focusX, focusY)为中心缩放到scale倍，分几帧完成
     */
    public void zoomTo(final float scale, final float focusX, final float focusY) {
        final float start = getScale();
        Compat.postOnAnimation(this, new Runnable() {
            int frame = 1;

            @Override
            public void run() {
                // Each frame scales by the ratio of the wanted to the current zoom; from 1 to 2,
                // frame 1 scales by 1.2, frame 2 by 1.4 / 1.2, and frame 5 lands on 2.
                float wanted = start + (scale - start) * frame / 5f;
                float factor = wanted / getScale();
                suppMatrix.postScale(factor, factor, focusX, focusY);
                applyMatrix();
                if (frame++ < 5) {
                    Compat.postOnAnimation(PhotoView.this, this);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // During a pinch, drag and double-tap detection get no events.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        // ImageView's constructor sets the drawable before this class's fields exist.
        if (baseMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // Before layout the size is 0, so baseMatrix stays identity until onSizeChanged rebuilds
        // it.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // A 1000x500 drawable in a 500x500 view scales to 500x250 and moves down 125.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * 缩小到适应视图以内时图片居中，放大时不让图片边缘离开视图边缘
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // With view width 500, a 1000-wide image at left 50 gets dx -50, and a 400-wide one at
            // left 20 is centred with dx 30.
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // Storing the correction in suppMatrix makes the next gesture start from the corrected
            // position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
