/*
 * A LinearLayout that clips its drawing to a rounded rectangle by giving itself an outline with an
 * 8dp corner radius and turning on outline clipping.
 */
package com.yd.saas.open.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose content is clipped to rounded corners (8dp).
 */
public class StarsRoundFLinearLayout extends LinearLayout {

    public StarsRoundFLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius in pixels is fixed at construction, e.g. 24 px at density 3.0.
        final float radius = 8 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is built from the view's current size each time it is asked for, so
                // it follows resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
