package com.yd.saas.sa.stc.banner;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Destroys the express ad once its view has been taken out of the layout.
 */
public class DetachLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NativeExpressAdImpl adImpl;

    public DetachLayoutListener(NativeExpressAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public void onGlobalLayout() {
        View view = adImpl.expressView;
        if (view == null || view.getParent() != null) {
            return;
        }

        adImpl.destroy();
    }
}
