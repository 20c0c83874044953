/*
 * Reacts to lifecycle events of the one activity a banner ad is bound to. It destroys the ad when
 * that activity is destroyed, and pauses or resumes the ad's refresh and exposure countdowns along
 * with the activity. It also judges pending deeplinks: leaving the activity while one is pending
 * is reported as success, and a deeplink still pending on resume is reported as failure. The
 * STOPPED case stamps the shared TimeCounter start time, and the STARTED case later reads it
 * through stop() to log and report how long the app spent in the background.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;

import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.CountdownTimer;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.TimeCounter;

public class ActivityEventHandler implements ActivityLifecycleDispatcher.ActivityStateListener {

    public final BannerAdImpl.ViewCallback binder;

    public ActivityEventHandler(BannerAdImpl.ViewCallback binder) {
        this.binder = binder;
    }

    @Override
    public void onActivityStateChanged(ActivityLifecycleDispatcher.ActivityState state, Activity activity) {
        // Only the activity the ad was created against counts. When no activity is bound, every
        // event is dropped.
        Activity boundActivity = binder.bannerAd.activity;
        if (boundActivity != null) {
            if (boundActivity != activity) {
                return;
            }
        } else {
            return;
        }
        switch (state) {
            case DESTROYED:
                binder.bannerAd.destroy();
                break;
            case STARTED:
                BannerView bannerView = binder.bannerAd.bannerView;
                if (bannerView != null) {
                    // A result of -1 is treated as meaning no deeplink start was recorded. Any
                    // other value is logged as the background duration.
                    long stop = TimeCounter.getInstance().stop();
                    if (stop != -1) {
                        StarsLog.hiddenInPrint().d("dp background duration:" + stop);

                        // The checks run left to right, so the end URLs of the first ad are read
                        // only after isValidBid passes.
                        if (AdUtils.isValidBid(bannerView.bid) && AdUtils.isNotEmpty(bannerView.bid.getAds().get(0).getEvents().getDpEndUrls())) {
                            EventTracker.reportEventsWithTimestamp(bannerView.slotKey, "DEEPLINK_END", bannerView.bid.getAds().get(0).getEvents().getDpEndUrls());
                        }
                    } else {
                        StarsLog.hiddenInPrint().d("no dp start");
                    }
                }
                break;
            case STOPPED:
                BannerView bannerView1 = binder.bannerAd.bannerView;
                // Leaving the activity while a deeplink is pending is taken to mean the deeplink
                // opened another app.
                if (bannerView1 != null && AdActionHandler.getInstance().deeplinkPending) {
                    StarsLog.d(bannerView1.slotId, "deeplink success");
                    AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_SUCCESS", bannerView1.bid, bannerView1.mediaId, bannerView1.slotId, bannerView1.uuid);
                    StarsLog.hiddenInPrint().d("deeplink background start");

                    if (AdUtils.isValidBid(bannerView1.bid) && AdUtils.isNotEmpty(bannerView1.bid.getAds().get(0).getEvents().getDpStartUrls())) {
                        EventTracker.reportEventsWithTimestamp(bannerView1.slotKey, "DEEPLINK_START", bannerView1.bid.getAds().get(0).getEvents().getDpStartUrls());
                    }

                    // Starts the background clock that the STARTED case reads when the user
                    // returns.
                    TimeCounter.getInstance().startTime = System.currentTimeMillis();
                }
                break;
            // The refresh timer belongs to the ad and the exposure timer to its current view.
            // Either may be null and is then skipped, and RESUMED mirrors this.
            case PAUSED:
                BannerAdImpl bannerAd = binder.bannerAd;
                CountdownTimer adTimer = bannerAd.refreshTimer;
                if (adTimer != null) {
                    adTimer.pause();
                }
                BannerView bannerView2 = bannerAd.bannerView;
                if (bannerView2 != null) {
                    CountdownTimer viewTimer = bannerView2.exposureTimer;
                    if (viewTimer != null) {
                        viewTimer.pause();
                    }
                }
                break;
            case RESUMED:
                BannerAdImpl bannerAd1 = binder.bannerAd;
                CountdownTimer adTimer1 = bannerAd1.refreshTimer;
                if (adTimer1 != null) {
                    adTimer1.resume();
                }
                BannerView bannerView3 = bannerAd1.bannerView;
                if (bannerView3 != null) {
                    CountdownTimer viewTimer1 = bannerView3.exposureTimer;
                    if (viewTimer1 != null) {
                        viewTimer1.resume();
                    }
                    // A deeplink still flagged as pending at resume is reported as failed, and the
                    // landing page is opened in its place.
                    if (AdActionHandler.getInstance().deeplinkPending) {
                        AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_FAIL", bannerView3.bid, bannerView3.mediaId, bannerView3.slotId, bannerView3.uuid);
                        AdActionHandler.getInstance().openLandingPage(bannerView3.context, bannerView3.bid);
                    }
                }
                break;
            default:
                break;
        }
    }
}
