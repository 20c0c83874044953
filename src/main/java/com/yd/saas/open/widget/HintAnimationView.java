/*
 * Base for hint views that animate until released. The first start() asks the subclass for an
 * animator and makes it loop back and forth forever, and pause, resume and later starts act on
 * that same animator. release() cancels and drops it, so the next start() builds a fresh one.
 */
package com.yd.saas.open.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A hint that moves while its interaction is armed: start/pause/resume/release drive one repeating
 * animator, which each subclass makes.
 */
abstract class HintAnimationView extends TextView {
    ValueAnimator animator;

    HintAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract ValueAnimator createAnimator();

    /**
     * A running animator is left alone, and only a paused one is resumed.
     */
    public void start() {
        if (animator == null) {
            animator = createAnimator();
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        } else if (animator.isPaused()) {
            animator.resume();
        }
    }

    public void pause() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
