package com.yd.saas.sa.stc.banner;

import android.app.Activity;
import android.hardware.SensorManager;

import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.TimeCounter;

/**
 * Drives the shown splash view from activity state changes. Events from other activities are
 * ignored, and so is everything after destroy clears the activity.
 */
public class LifecycleListenerImpl implements ActivityLifecycleDispatcher.ActivityStateListener {
    public final SplashAdImpl.Holder splashAd;

    public LifecycleListenerImpl(SplashAdImpl.Holder outer) {
        splashAd = outer;
    }

    @Override
    public void onActivityStateChanged(ActivityLifecycleDispatcher.ActivityState state, Activity activity) {
        if (null == splashAd.outer.activity || splashAd.outer.activity != activity) {
            return;
        }
        // states are matched by their position in ActivityState
        switch (state.ordinal()) {
            // With a deeplink pending, success is reported along with the deeplink start URLs. The
            // start time is recorded so case 1 can measure the time spent in the background.
            case 4:
                if (null != splashAd.outer.splashView) {
                    if (AdActionHandler.getInstance().deeplinkPending) {
                        StarsLog.d(splashAd.outer.splashView.slot.getSlotId(), "deeplink success");
                        AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_SUCCESS",
                                splashAd.outer.splashView.bidBean,
                                splashAd.outer.splashView.slot.getMid(),
                                splashAd.outer.splashView.slot.getSlotId(),
                                splashAd.outer.splashView.slot.getUuid());
                        StarsLog.hiddenInPrint().d("deeplink background start");
                        if (BidUtils.hasEvents(splashAd.outer.splashView.bidBean) && BidUtils.isNotEmpty(splashAd.outer.splashView.bidBean.getAds().get(0).getEvents().getDpStartUrls())) {
                            EventTracker.reportEventsWithTimestamp(splashAd.outer.splashView.requestId, "DEEPLINK_START", splashAd.outer.splashView.bidBean.getAds().get(0).getEvents().getDpStartUrls());
                        }
                        TimeCounter.getInstance().startTime = System.currentTimeMillis();
                    }
                }
                break;
            case 1:
                if (null != splashAd.outer.splashView) {
                    long duration = TimeCounter.getInstance().stop();
                    // -1 means no deeplink start was timed, so no end event is sent.
                    if (duration != -1) {
                        StarsLog.hiddenInPrint().d("dp background duration:" + duration);
                        if (BidUtils.hasEvents(splashAd.outer.splashView.bidBean) && BidUtils.isNotEmpty(splashAd.outer.splashView.bidBean.getAds().get(0).getEvents().getDpEndUrls())) {
                            EventTracker.reportEventsWithTimestamp(splashAd.outer.splashView.requestId, "DEEPLINK_END", splashAd.outer.splashView.bidBean.getAds().get(0).getEvents().getDpEndUrls());
                        }
                    } else {
                        StarsLog.hiddenInPrint().d("no dp start");
                    }
                }
                break;
            case 2:
                if (null != splashAd.outer.splashView) {
                    // A deeplink still pending here counts as failed, and the landing page is
                    // opened instead.
                    if (AdActionHandler.getInstance().deeplinkPending) {
                        AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_FAIL",
                                splashAd.outer.splashView.bidBean,
                                splashAd.outer.splashView.slot.getMid(),
                                splashAd.outer.splashView.slot.getSlotId(),
                                splashAd.outer.splashView.slot.getUuid());
                        StarsLog.d(splashAd.outer.splashView.slot.getSlotId(), "deeplink fail,user cancellation,open load url");
                        AdActionHandler.getInstance().openLandingPage(splashAd.outer.splashView.activity, splashAd.outer.splashView.bidBean);
                    } else {
                        // Otherwise the view either closes or resumes everything paused in case 3.
                        if (splashAd.outer.splashView.closeOnResume) {
                            splashAd.outer.splashView.close(false, false);
                        } else {
                            if (null != splashAd.outer.splashView.videoView) {
                                splashAd.outer.splashView.videoView.resume();
                            }
                            if (null != splashAd.outer.splashView.skipView) {
                                if (null != splashAd.outer.splashView.skipView.timer && !splashAd.outer.splashView.skipView.timer.finished) {
                                    splashAd.outer.splashView.skipView.timer.resume();
                                }
                            }
                            if (null != splashAd.outer.splashView.shakeView) {
                                splashAd.outer.splashView.shakeView.resume();
                            }
                            if (null != splashAd.outer.splashView.rotateView) {
                                splashAd.outer.splashView.rotateView.resume();
                            }
                            if (null != splashAd.outer.splashView.slideView) {
                                splashAd.outer.splashView.slideView.resume();
                            }
                            if (null != splashAd.outer.splashView.redPacketRainView) {
                                // The animator is resumed only if it was paused, so one that never
                                // started is left alone.
                                if (null != splashAd.outer.splashView.redPacketRainView.animator && splashAd.outer.splashView.redPacketRainView.animator.isPaused()) {
                                    splashAd.outer.splashView.redPacketRainView.animator.resume();
                                }
                            }
                            if (null != splashAd.outer.splashView.timer) {
                                splashAd.outer.splashView.timer.resume();
                            }
                            if (null != splashAd.outer.splashView.sensorManager && null != splashAd.outer.splashView.sensorListener && null != splashAd.outer.splashView.sensor) {
                                // The sensor listener is registered again at normal delay after
                                // being dropped in case 3.
                                splashAd.outer.splashView.sensorManager.registerListener(splashAd.outer.splashView.sensorListener, splashAd.outer.splashView.sensor, SensorManager.SENSOR_DELAY_NORMAL);
                            }
                        }
                    }
                }
                break;
            case 3:
                // Pauses the video, timers, gesture views and animator, and unregisters the sensor
                // listener.
                if (null != splashAd.outer.splashView) {
                    if (null != splashAd.outer.splashView.videoView) {
                        splashAd.outer.splashView.videoView.pause(false);
                    }
                    if (null != splashAd.outer.splashView.skipView) {
                        splashAd.outer.splashView.skipView.pause();
                    }
                    if (null != splashAd.outer.splashView.shakeView) {
                        splashAd.outer.splashView.shakeView.pause();
                    }
                    if (null != splashAd.outer.splashView.rotateView) {
                        splashAd.outer.splashView.rotateView.pause();
                    }
                    if (null != splashAd.outer.splashView.slideView) {
                        splashAd.outer.splashView.slideView.pause();
                    }
                    if (null != splashAd.outer.splashView.redPacketRainView) {
                        // Only a running animator is paused.
                        if (null != splashAd.outer.splashView.redPacketRainView.animator && splashAd.outer.splashView.redPacketRainView.animator.isRunning()) {
                            splashAd.outer.splashView.redPacketRainView.animator.pause();
                        }
                    }
                    if (null != splashAd.outer.splashView.timer) {
                        splashAd.outer.splashView.timer.pause();
                    }
                    if (null != splashAd.outer.splashView.sensorManager && null != splashAd.outer.splashView.sensorListener) {
                        splashAd.outer.splashView.sensorManager.unregisterListener(splashAd.outer.splashView.sensorListener);
                    }
                }
                break;
            case 5:
                // destroy also removes this listener from the dispatcher.
                splashAd.outer.destroy();
                break;
        }
    }
}
