/*
 * A hint view whose animator swings it around the vertical axis between -30 and 30 degrees every
 * 600 ms, reversing each cycle through the base class's looping.
 */
package com.yd.saas.open.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Interaction hint. Turns back and forth: rotate the phone.
 */
public class StarsRotateView extends HintAnimationView {
    public StarsRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    ValueAnimator createAnimator() {
        return ObjectAnimator.ofFloat(this, "rotationY", -30f, 30f).setDuration(600);
    }
}
