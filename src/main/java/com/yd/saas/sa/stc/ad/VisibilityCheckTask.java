package com.yd.saas.sa.stc.ad;

import android.graphics.Rect;

import com.yd.saas.nativeexpress.NativeExpressAdView;
import com.yd.saas.sa.stc.banner.NativeExpressAdImpl;

/**
 * Pauses the express ad's video when less than half of the view is on screen.
 */
public class VisibilityCheckTask implements Runnable {
    public final NativeExpressAdImpl adImpl;

    public VisibilityCheckTask(NativeExpressAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public void run() {
        NativeExpressAdView view = adImpl.expressView;
        if (view == null || view.videoView == null) {
            return;
        }
        Rect rect = new Rect();
        boolean visible = view.getGlobalVisibleRect(rect) && rect.height() * 2 >= view.getHeight();
        if (!visible) {
            view.videoView.pause(false);
        }
    }
}
