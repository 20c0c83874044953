/*
 * Turns a burst of scroll events into a single later run of the express ad's visibility check,
 * using the view and task that NativeExpressAdImpl holds.
 */
package com.yd.saas.sa.stc.banner;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * On scroll, checks the express view's visibility once scrolling settles (200 ms).
 */
public class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    public final NativeExpressAdImpl adImpl;

    public ScrollChangeListener(NativeExpressAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public void onScrollChanged() {
        View view = adImpl.expressView;
        if (view == null || adImpl.visibilityCheckTask == null) {
            return;
        }
        // Dropping the pending run first restarts the wait on every scroll event, so the check
        // runs 200 ms after the last one.
        view.removeCallbacks(adImpl.visibilityCheckTask);
        view.postDelayed(adImpl.visibilityCheckTask, 200L);
    }
}
