/*
 * Ties a shown splash ad to the lifecycle of its activity: it takes events from
 * ActivityLifecycleDispatcher and ignores those for any other activity. STOPPED and STARTED
 * bracket a deeplink jump. STOPPED reports the deeplink's success and start URLs and stamps
 * TimeCounter, and STARTED reads the elapsed time back and reports the end URLs. PAUSED halts the
 * view's video, countdowns, shake, rotate and slide views, rain animation and sensor listener, and
 * RESUMED restarts them. RESUMED does not restart them if the ad was clicked, where the view is
 * closed, or if a deeplink is still pending, where failure is reported and the landing page
 * opened. DESTROYED tears the ad down through SplashAdImpl.destroy.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;
import android.hardware.SensorManager;

import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.TimeCounter;

public class LifecycleListenerImpl implements ActivityLifecycleDispatcher.ActivityStateListener {
    /**
     * The Holder built by showAd; its splashAd field is the SplashAdImpl whose activity and view
     * every branch reads.
     */
    public final SplashAdImpl.Holder splashAd;

    public LifecycleListenerImpl(SplashAdImpl.Holder outer) {
        splashAd = outer;
    }

    @Override
    public void onActivityStateChanged(ActivityLifecycleDispatcher.ActivityState state, Activity activity) {
        // Events arrive for every activity, so any that do not match the activity stored by showAd
        // are dropped, as are all events while no activity is set.
        if (null == splashAd.splashAd.activity || splashAd.splashAd.activity != activity) {
            return;
        }
        // Only these five states are handled; any other state falls through the switch and does
        // nothing.
        switch (state) {
            // With a deeplink pending, success is reported along with the deeplink start URLs. The
            // start time is recorded so STARTED can measure the time spent in the background.
            case STOPPED:
                if (null != splashAd.splashAd.splashView) {
                    if (AdActionHandler.getInstance().deeplinkPending) {
                        StarsLog.d(splashAd.splashAd.splashView.adSlot.getSlotId(), "deeplink success");
                        AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_SUCCESS",
                                splashAd.splashAd.splashView.bidBean,
                                splashAd.splashAd.splashView.adSlot.getMid(),
                                splashAd.splashAd.splashView.adSlot.getSlotId(),
                                splashAd.splashAd.splashView.adSlot.getUuid());
                        StarsLog.hiddenInPrint().d("deeplink background start");
                        // The && order matters: the first ad's events are dereferenced only after
                        // BidUtils.hasEvents passes, and URLs are reported only when the list is
                        // not empty.
                        if (BidUtils.hasEvents(splashAd.splashAd.splashView.bidBean) && BidUtils.isNotEmpty(splashAd.splashAd.splashView.bidBean.getAds().get(0).getEvents().getDpStartUrls())) {
                            EventTracker.reportEventsWithTimestamp(splashAd.splashAd.splashView.trackingId, "DEEPLINK_START", splashAd.splashAd.splashView.bidBean.getAds().get(0).getEvents().getDpStartUrls());
                        }
                        TimeCounter.getInstance().startTime = System.currentTimeMillis();
                    }
                }
                break;
            case STARTED:
                if (null != splashAd.splashAd.splashView) {
                    // A result of -1 is taken as no recorded start, so no end URLs are sent and
                    // only a log line is written.
                    long duration = TimeCounter.getInstance().stop();
                    if (duration != -1) {
                        StarsLog.hiddenInPrint().d("dp background duration:" + duration);
                        // End URLs are gated the same way as the start URLs in STOPPED.
                        if (BidUtils.hasEvents(splashAd.splashAd.splashView.bidBean) && BidUtils.isNotEmpty(splashAd.splashAd.splashView.bidBean.getAds().get(0).getEvents().getDpEndUrls())) {
                            EventTracker.reportEventsWithTimestamp(splashAd.splashAd.splashView.trackingId, "DEEPLINK_END", splashAd.splashAd.splashView.bidBean.getAds().get(0).getEvents().getDpEndUrls());
                        }
                    } else {
                        StarsLog.hiddenInPrint().d("no dp start");
                    }
                }
                break;
            case RESUMED:
                if (null != splashAd.splashAd.splashView) {
                    // A deeplink still pending when the activity resumes is reported as a failure,
                    // and the ad opens its landing page on the splash view's activity instead.
                    if (AdActionHandler.getInstance().deeplinkPending) {
                        AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_FAIL",
                                splashAd.splashAd.splashView.bidBean,
                                splashAd.splashAd.splashView.adSlot.getMid(),
                                splashAd.splashAd.splashView.adSlot.getSlotId(),
                                splashAd.splashAd.splashView.adSlot.getUuid());
                        StarsLog.d(splashAd.splashAd.splashView.adSlot.getSlotId(), "deeplink fail,user cancellation,open load url");
                        AdActionHandler.getInstance().openLandingPage(splashAd.splashAd.splashView.activity, splashAd.splashAd.splashView.bidBean);
                    } else {
                        // Otherwise the view either closes or resumes everything paused in PAUSED.
                        if (splashAd.splashAd.splashView.clicked) {
                            // After a click, returning to the activity closes the view instead of
                            // resuming its timers and animations.
                            splashAd.splashAd.splashView.close(false, false);
                        } else {
                            if (null != splashAd.splashAd.splashView.videoView) {
                                splashAd.splashAd.splashView.videoView.resume();
                            }
                            if (null != splashAd.splashAd.splashView.skipView) {
                                // Only an unfinished skip timer is resumed; a finished one is left
                                // as it is.
                                if (null != splashAd.splashAd.splashView.skipView.timer && !splashAd.splashAd.splashView.skipView.timer.finished) {
                                    splashAd.splashAd.splashView.skipView.timer.resume();
                                }
                            }
                            if (null != splashAd.splashAd.splashView.shakeView) {
                                splashAd.splashAd.splashView.shakeView.resume();
                            }
                            if (null != splashAd.splashAd.splashView.rotateView) {
                                splashAd.splashAd.splashView.rotateView.resume();
                            }
                            if (null != splashAd.splashAd.splashView.slideView) {
                                splashAd.splashAd.splashView.slideView.resume();
                            }
                            if (null != splashAd.splashAd.splashView.redPacketRainView) {
                                // The rain animator is resumed only when it reports being paused,
                                // matching the isRunning check that PAUSED makes before pausing
                                // it.
                                if (null != splashAd.splashAd.splashView.redPacketRainView.rainAnimator && splashAd.splashAd.splashView.redPacketRainView.rainAnimator.isPaused()) {
                                    splashAd.splashAd.splashView.redPacketRainView.rainAnimator.resume();
                                }
                            }
                            if (null != splashAd.splashAd.splashView.countdownHelper) {
                                splashAd.splashAd.splashView.countdownHelper.resume();
                            }
                            if (null != splashAd.splashAd.splashView.sensorManager && null != splashAd.splashAd.splashView.sensorListener && null != splashAd.splashAd.splashView.sensor) {
                                // The sensor listener is registered again at normal delay after
                                // being dropped in PAUSED.
                                splashAd.splashAd.splashView.sensorManager.registerListener(splashAd.splashAd.splashView.sensorListener, splashAd.splashAd.splashView.sensor, SensorManager.SENSOR_DELAY_NORMAL);
                            }
                        }
                    }
                }
                break;
            case PAUSED:
                if (null != splashAd.splashAd.splashView) {
                    if (null != splashAd.splashAd.splashView.videoView) {
                        // Each part is paused only when present, and RESUMED resumes the same
                        // parts with the same null checks.
                        splashAd.splashAd.splashView.videoView.pause(false);
                    }
                    if (null != splashAd.splashAd.splashView.skipView) {
                        splashAd.splashAd.splashView.skipView.pauseCountdown();
                    }
                    if (null != splashAd.splashAd.splashView.shakeView) {
                        splashAd.splashAd.splashView.shakeView.pause();
                    }
                    if (null != splashAd.splashAd.splashView.rotateView) {
                        splashAd.splashAd.splashView.rotateView.pause();
                    }
                    if (null != splashAd.splashAd.splashView.slideView) {
                        splashAd.splashAd.splashView.slideView.pause();
                    }
                    if (null != splashAd.splashAd.splashView.redPacketRainView) {
                        if (null != splashAd.splashAd.splashView.redPacketRainView.rainAnimator && splashAd.splashAd.splashView.redPacketRainView.rainAnimator.isRunning()) {
                            splashAd.splashAd.splashView.redPacketRainView.rainAnimator.pause();
                        }
                    }
                    if (null != splashAd.splashAd.splashView.countdownHelper) {
                        splashAd.splashAd.splashView.countdownHelper.pause();
                    }
                    if (null != splashAd.splashAd.splashView.sensorManager && null != splashAd.splashAd.splashView.sensorListener) {
                        // Sensor updates stop while paused; RESUMED registers the listener again
                        // only when the sensor is also set.
                        splashAd.splashAd.splashView.sensorManager.unregisterListener(splashAd.splashAd.splashView.sensorListener);
                    }
                }
                break;
            case DESTROYED:
                // There is no splashView check here because destroy handles a null view and also
                // removes this listener from the dispatcher.
                splashAd.splashAd.destroy();
                break;
        }
    }
}
