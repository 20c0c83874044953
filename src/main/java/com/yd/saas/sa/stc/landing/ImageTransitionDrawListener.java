/*
 * One-shot pre-draw hook that opens the landing page transition. Once the transition view is laid
 * out, it measures the view's final bounds and scales and shifts the view so it appears at the
 * start bounds. It then animates the view toward its own position. LandingAnimatorListener
 * continues the sequence when this first animation ends.
 */
package com.yd.saas.sa.stc.landing;

import android.view.ViewTreeObserver;

import com.yd.saas.open.activity.LandingDownLoadActivity;
import com.yd.saas.sa.stc.banner.AdUtils;

public class ImageTransitionDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final LandingDownLoadActivity activity;

    public ImageTransitionDrawListener(LandingDownLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first makes this run only once. Returning true lets the current
        // frame draw.
        activity.transitionView.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.endBounds = AdUtils.getViewBounds(activity.transitionView);
        // Scale is start size over end size. For example, a start width of 200 and an end width of
        // 400 give 0.5, so the view first draws at the start size.
        float scaleX = (float) activity.startBounds.getInt("WIDTH") / (float) activity.endBounds.getInt("WIDTH");
        float scaleY = (float) activity.startBounds.getInt("HEIGHT") / (float) activity.endBounds.getInt("HEIGHT");
        float offsetX = AdUtils.getOffset(activity.startBounds, activity.endBounds, "LEFT");
        float offsetY = AdUtils.getOffset(activity.startBounds, activity.endBounds, "TOP");
        activity.transitionView.setScaleX(scaleX);
        activity.transitionView.setScaleY(scaleY);
        activity.transitionView.setTranslationX(offsetX);
        activity.transitionView.setTranslationY(offsetY);
        // Over 200 ms the view shrinks to 90% of the start scale, slides to x 0 and drops 40
        // pixels below the start offset. Both offsets are handed to the next stage.
        activity.transitionView.animate()
                .setDuration(200)
                .scaleX(0.9f * scaleX)
                .scaleY(0.9f * scaleY)
                .translationX(0)
                .translationY(offsetY + 40)
                .setListener(new LandingAnimatorListener(activity, offsetY, offsetX))
                .start();
        return true;
    }
}
