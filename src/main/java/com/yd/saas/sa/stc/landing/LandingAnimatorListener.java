/*
 * Runs the later stages of the landing transition begun by ImageTransitionDrawListener. When the
 * shrink-and-drop animation ends, it returns the transition view to full scale at the start
 * vertical offset. It then shows the content, slides the slide view in from the saved offsets and
 * fades the content in. Install state is refreshed only after that fade ends.
 */
package com.yd.saas.sa.stc.landing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.yd.saas.open.activity.LandingDownLoadActivity;

public class LandingAnimatorListener extends AnimatorListenerAdapter {

    public final LandingDownLoadActivity activity;
    /**
     * Pixel offsets from the first stage. The transition view rests at offsetY between stages, and
     * slideView starts from both offsets.
     */
    public final float offsetY;
    public final float offsetX;

    public LandingAnimatorListener(LandingDownLoadActivity activity, float offsetY, float offsetX) {
        this.activity = activity;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Scale 1 with translationY offsetY undoes the first stage's 0.9 shrink and 40-pixel drop.
        // Horizontal translation stays at 0.
        ViewPropertyAnimator animator = activity.transitionView.animate()
                .setDuration(200)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationX(0)
                .translationY(offsetY);
        AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Visibility is set before the alpha animation because that animation only fades
                // the content toward 1.
                activity.contentView.setVisibility(View.VISIBLE);
                // slideView is moved to where the transition view stood, and the transition view
                // is reset to its laid-out spot. slideView then travels from there to 0 over 500
                // ms.
                activity.slideView.setTranslationX(offsetX);
                activity.slideView.setTranslationY(offsetY);
                activity.transitionView.setTranslationX(0);
                activity.transitionView.setTranslationY(0);
                // Only display mode 0 hides the transition view. Other modes keep it visible at
                // its reset position.
                if (activity.displayMode == 0) {
                    activity.transitionView.setVisibility(View.GONE);
                }
                activity.slideView
                        .animate()
                        .translationX(0)
                        .translationY(0)
                        .setDuration(500)
                        .start();
                activity.contentView
                        .animate()
                        .alpha(1)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // activity.installed is read when the fade ends, not when the
                                // animation began.
                                LandingDownLoadActivity.updateInstallState(activity, activity.installed);
                            }
                        })
                        .start();

            }
        };
        // The listener is attached before start so the end callback is delivered.
        animator.setListener(listenerAdapter);
        animator.start();
    }
}
