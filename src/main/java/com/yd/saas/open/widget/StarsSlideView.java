/*
 * A hint view whose animator lifts it 24dp up from its place and back, taking 800 ms each way,
 * through the base class's looping.
 */
package com.yd.saas.open.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Interaction hint. Moves upwards: slide on the ad.
 */
public class StarsSlideView extends HintAnimationView {
    public StarsSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    ValueAnimator createAnimator() {
        return ObjectAnimator.ofFloat(this, "translationY", 0f, -24 * getResources().getDisplayMetrics().density).setDuration(800);
    }
}
