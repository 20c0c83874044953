/*
 * A hint view whose animator rocks it in the screen plane between -15 and 15 degrees every 300 ms,
 * reversing each cycle through the base class's looping.
 */
package com.yd.saas.open.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Interaction hint. Wobbles side to side: shake the phone.
 */
public class StarsShakeView extends HintAnimationView {
    public StarsShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    ValueAnimator createAnimator() {
        return ObjectAnimator.ofFloat(this, "rotation", -15f, 15f).setDuration(300);
    }
}
