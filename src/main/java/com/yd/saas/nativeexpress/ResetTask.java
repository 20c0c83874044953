package com.yd.saas.nativeexpress;

import com.yd.saas.sa.stc.download.CountdownTimer;

/**
 * The express view's 3 s exposure timer. When it runs out the exposure is complete, and the view
 * drops the timer so a later show starts a fresh one.
 */
public class ResetTask extends CountdownTimer {
    public final NativeExpressAdView view;

    public ResetTask(NativeExpressAdView view, long millisInFuture) {
        super(millisInFuture);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (view.exposureTimer == this) {
            view.exposureTimer = null;
        }
    }
}
