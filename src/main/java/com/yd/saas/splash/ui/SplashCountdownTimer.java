package com.yd.saas.splash.ui;

import com.yd.saas.sa.stc.download.CountdownTimer;

/**
 * The splash view's 3 s exposure timer. When it runs out the view drops it, so a later show starts
 * a fresh one.
 */
public class SplashCountdownTimer extends CountdownTimer {
    private final SplashAdView view;

    public SplashCountdownTimer(SplashAdView view, long millisInFuture) {
        super(millisInFuture);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (view.countdownHelper == this) {
            view.countdownHelper = null;
        }
    }
}
