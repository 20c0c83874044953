/*
 * Ties an ad's dialog to its activity's lifecycle. Events for other activities, or arriving after
 * destroy has cleared the activity, are ignored. Pause and resume stop and restart the video,
 * timers, interaction views and shake sensor. Stop and start track whether a pending deeplink left
 * the app and for how long, and the activity's destruction destroys the ad.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;
import android.hardware.SensorManager;

import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.TimeCounter;

/**
 * 生命周期回调
 */
public class LifecycleCallbackAdapter implements ActivityLifecycleDispatcher.ActivityStateListener {
    public final InterstitialEventListener callback;

    public LifecycleCallbackAdapter(InterstitialEventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityStateChanged(ActivityLifecycleDispatcher.ActivityState state, Activity activity) {
        // The identity check keeps another activity's lifecycle events from affecting this ad.
        if (callback.adImpl.activity == null || callback.adImpl.activity != activity) return;
        switch (state) {
            case STARTED:
                if (callback.adImpl.adView != null) {
                    // 深链结果上报
                    long duration = TimeCounter.getInstance().stop();
                    if (duration != -1L) {
                        StarsLog.hiddenInPrint().d("dp background duration:" + duration);
                        if (BidUtils.hasEvents(callback.adImpl.adView.bidBean) && BidUtils.isNotEmpty(callback.adImpl.adView.bidBean.getAds().get(0).getEvents().getDpEndUrls())) {
                            EventTracker.reportEventsWithTimestamp(callback.adImpl.adView.requestId, "DEEPLINK_END", callback.adImpl.adView.bidBean.getAds().get(0).getEvents().getDpEndUrls());
                        }
                    } else {
                        StarsLog.hiddenInPrint().d("no dp start");
                    }
                }
                break;
            case STOPPED:
                if (callback.adImpl.adView != null) {
                    // 深链结果上报
                    if (AdActionHandler.getInstance().deeplinkPending) {
                        StarsLog.d(callback.adImpl.adView.slotId, "deeplink success");
                        AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_SUCCESS", callback.adImpl.adView.bidBean, callback.adImpl.adView.mid, callback.adImpl.adView.slotId, callback.adImpl.adView.slotUuid);
                        StarsLog.hiddenInPrint().d("deeplink background start");
                        if (BidUtils.hasEvents(callback.adImpl.adView.bidBean) && BidUtils.isNotEmpty(callback.adImpl.adView.bidBean.getAds().get(0).getEvents().getDpStartUrls())) {
                            EventTracker.reportEventsWithTimestamp(callback.adImpl.adView.requestId, "DEEPLINK_START", callback.adImpl.adView.bidBean.getAds().get(0).getEvents().getDpStartUrls());
                        }
                        // 开始计时
                        TimeCounter timeCounter = TimeCounter.getInstance();
                        // Sets the start time directly; load resets the same shared timer before
                        // each request.
                        timeCounter.startTime = System.currentTimeMillis();
                    }
                }
                break;
            case RESUMED:
                if (callback.adImpl.adView != null) {
                    if (callback.adImpl.adView.videoView != null) {
                        callback.adImpl.adView.videoView.resume();
                    }
                    if (callback.adImpl.adView.closeButton != null && callback.adImpl.adView.closeButton.countdownTimer != null) {
                        callback.adImpl.adView.closeButton.countdownTimer.resume();
                    }
                    if (callback.adImpl.adView.shakeView != null) {
                        callback.adImpl.adView.shakeView.resume();
                    }
                    if (callback.adImpl.adView.rotateView != null) {
                        callback.adImpl.adView.rotateView.resume();
                    }
                    if (callback.adImpl.adView.slideView != null) {
                        callback.adImpl.adView.slideView.resume();
                    }
                    if (callback.adImpl.adView.sensorManager != null && callback.adImpl.adView.shakeListener != null) {
                        if (callback.adImpl.adView.sensor != null) {
                            // Re-registers the shake listener that PAUSED unregisters, but only
                            // when a sensor is available.
                            callback.adImpl.adView.sensorManager.registerListener(callback.adImpl.adView.shakeListener,
                                    callback.adImpl.adView.sensor, SensorManager.SENSOR_DELAY_NORMAL);
                        }
                    }
                    // A deeplink still pending on resume is reported as a failure, and the landing
                    // page is opened instead.
                    if (AdActionHandler.getInstance().deeplinkPending) {
                        AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_FAIL", callback.adImpl.adView.bidBean, callback.adImpl.adView.mid, callback.adImpl.adView.slotId, callback.adImpl.adView.slotUuid);

                        AdActionHandler.getInstance().openLandingPage(callback.adImpl.adView.activity, callback.adImpl.adView.bidBean);
                    }

                    if (callback.adImpl.adView.autoCloseTimer != null) {
                        callback.adImpl.adView.autoCloseTimer.resume();
                    }
                }
                break;
            case PAUSED:
                if (callback.adImpl.adView != null) {
                    if (callback.adImpl.adView.videoView != null) {
                        callback.adImpl.adView.videoView.pause(false);
                    }
                    if (callback.adImpl.adView.closeButton != null && callback.adImpl.adView.closeButton.countdownTimer != null) {
                        callback.adImpl.adView.closeButton.countdownTimer.pause();
                    }
                    if (callback.adImpl.adView.shakeView != null) {
                        callback.adImpl.adView.shakeView.pause();
                    }
                    if (callback.adImpl.adView.rotateView != null) {
                        callback.adImpl.adView.rotateView.pause();
                    }
                    if (callback.adImpl.adView.slideView != null) {
                        callback.adImpl.adView.slideView.pause();
                    }
                    if (callback.adImpl.adView.sensorManager != null && callback.adImpl.adView.shakeListener != null) {
                        // The listener is also disabled, so readings that arrive after
                        // unregistering have no effect.
                        callback.adImpl.adView.sensorManager.unregisterListener(callback.adImpl.adView.shakeListener);
                        callback.adImpl.adView.shakeListener.enabled = false;
                    }

                    if (callback.adImpl.adView.autoCloseTimer != null) {
                        callback.adImpl.adView.autoCloseTimer.pause();
                    }
                }
                break;
            case DESTROYED:
                // Destroying the ad also releases its dialog and clears the activity, so later
                // events for it are ignored.
                callback.adImpl.destroy();
                break;
        }
    }
}
