package com.yd.saas.api.mixNative;

import android.app.Activity;
import android.widget.FrameLayout;

/** The container that a native ad is rendered into. */
public class NativeAdView extends FrameLayout {
    public NativeAdView(Activity activity) {
        super(activity);
    }
}
