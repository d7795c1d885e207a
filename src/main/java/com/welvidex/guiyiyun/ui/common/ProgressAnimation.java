package com.welvidex.guiyiyun.ui.common;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a ProgressView's arc from its current progress to the target over one second.
 */
class ProgressAnimation extends Animation {
    private final ProgressView view;
    private final float from;
    private final float to;

    ProgressAnimation(ProgressView view, float to) {
        this.view = view;
        this.from = view.getProgress();
        this.to = to;
        setDuration(1000);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ProgressView.setProgress(view, from + (to - from) * interpolatedTime);
    }
}
