/*
 * Runs splash ads end to end under Robolectric against the local AdServer. setUp initializes the
 * SDK into a plain activity whose content is a FrameLayout container, load requests a slot and
 * waits for its listener, and show puts the loaded ad into the container and returns the
 * SplashAdView that SplashAdImpl holds. Listener callbacks append to events and server effects are
 * read as recorded hits, while the countdown and video advance only when a test idles the main
 * looper for a Duration. Pausing and resuming go through the controller, which is why the host
 * activity is kept as one.
 */
package com.yd.saas.splash.ui;

import adserver.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.activity.LandingWebActivity;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.api.splash.StarsSplashAd;
import com.yd.saas.open.widget.FeedbackDialog;
import com.yd.saas.sa.stc.banner.SplashAdImpl;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.ResourceFileCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdViewTest {
    /**
     * Kept so tests can pause and resume the host activity and see how the countdown and clicks
     * react.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new ArrayList<>();
    private StarsSplashAd loaded;
    private StarsAdError loadError;

    @Before
    public void setUp() {
        AdServer.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // A one-element array lets the anonymous callback set a flag that the waiting lambda
        // reads.
        final boolean[] done = new boolean[1];
        StarsAdsSDK.init(activity.getApplication(), new StarsAdsConfig.Builder().appId(10001)
                .appSecret("00112233445566778899aabbccddeeff").privacyConfig(new PrivacyConfig() {
                }).build(), new InitCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail(StarsAdError error) {
                // A failed init throws from inside the callback, carrying its code and message.
                throw new AssertionError(error.getCode() + " " + error.getMsg());
            }
        });
        // Either the callback or the SDK reporting itself initialized ends the wait.
        await(() -> done[0] || StarsAdsSDK.isInit());
    }

    private static void await(BooleanSupplier condition) {
        Await.until(condition, 20000);
    }

    /**
     * Neither loaded nor loadError is reset here, so tests clear the field a previous load set
     * before loading again.
     */
    private void load(long slotId) {
        StarsAdsSDK.getAdManager().loadSplashAd(new AdSlot.Builder().slotId(slotId).build(), activity,
                new StarsAdManage.StarsSplashListener() {
                    @Override
                    public void onSplashLoadSuccess(StarsSplashAd ad) {
                        loaded = ad;
                    }

                    @Override
                    public void onSplashLoadFail(StarsAdError error) {
                        loadError = error;
                    }
                });
        await(() -> loaded != null || loadError != null);
    }

    /** Loads and shows the slot's ad in the container; the listener records what it hears. */
    private SplashAdView show(long slotId) {
        load(slotId);
        assertNull(loadError);
        loaded.setSplashAdListener(new StarsSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow() {
                events.add("show");
            }

            @Override
            public void onSplashAdClick() {
                events.add("click");
            }

            @Override
            public void onSplashAdClose() {
                events.add("close");
            }

            @Override
            public void onSplashAdSkip() {
                events.add("skip");
            }

            @Override
            public void onSplashAdShowError(StarsAdError error) {
                events.add("error " + error.getCode());
            }
        });
        // showAd attaches the view to the container; idling runs the posted show work before the
        // view is read from the implementation.
        loaded.showAd(activity, container);
        shadowOf(Looper.getMainLooper()).idle();
        return ((SplashAdImpl) loaded).splashView;
    }

    private View view(View root, String id) {
        // Views are looked up by resource name through ResourcesUtils.
        return root.findViewById(ResourcesUtils.getViewId(activity, id));
    }

    @Test
    public void imageAdShowsAndClosesWhenTheCountdownEnds() {
        SplashAdView view = show(300001);
        assertEquals(List.of("show"), events);
        assertEquals(view, container.getChildAt(0));
        // The countdown starts at "5s".
        assertEquals("5s", view.skipView.timeView.getText().toString());
        await(() -> Await.hit("GET /ev/imp/ad-300001"));
        assertTrue(Await.hit("GET /ev/imp/ad-300001"));
        // At 4 s only the show callback has fired; another 1.5 s ends the 5 s countdown and closes
        // the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("show"), events);
        // (Robolectric's frame callbacks move the clock a few ms per tick, hence the margin.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(List.of("show", "close"), events);
    }

    @Test
    public void skipAreaClosesEarlyAsSkip() {
        SplashAdView view = show(300001);
        // The skip area closes at once as a skip, and the countdown sends no close later: 6 s on,
        // the list is unchanged.
        view(view, "saas_s_skip_view_area").performClick();
        assertEquals(List.of("show", "skip"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("show", "skip"), events);
    }

    @Test
    public void tapAndSlideReportTheClickAndOpenTheTarget() {
        SplashAdView view = show(300001);
        // A tap reports the click to the listener and the server, then opens the web landing page.
        view(view, "saas_s_splash_actionbar_native").performClick();
        assertEquals(List.of("show", "click"), events);
        await(() -> Await.hit("GET /ev/click/ad-300001"));
        assertTrue(Await.hit("GET /ev/click/ad-300001"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingWebActivity.class.getName(), started.getComponent().getClassName());

        // 300003's interaction is a slide of at least 30 dp: a short drag does nothing, a long one clicks.
        events.clear();
        // Clearing loaded makes the next load wait for the 300003 ad.
        loaded = null;
        view = show(300003);
        assertNotNull(view.slideView);
        View root = view(view, "saas_s_splash_root");
        // A 20 px upward drag from y 300 ends at 280 and is too short; a 200 px drag ends at 100
        // and counts as a click.
        drag(root, 300, 20);
        assertEquals(List.of("show"), events);
        drag(root, 300, 200);
        assertEquals(List.of("show", "click"), events);
        await(() -> Await.hit("GET /ev/click/ad-300003"));
        assertTrue(Await.hit("GET /ev/click/ad-300003"));
    }

    /**
     * Sends only a DOWN and an UP 50 ms apart at the same x, so the slide is judged from the up
     * position alone.
     */
    private static void drag(View v, float fromY, float distance) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, fromY - distance, 0));
    }

    @Test
    public void pausedActivityHoldsTheCountdownAndReturnAfterAClickCloses() {
        show(300001);
        // While paused, 10 s pass with no close; after resume, 6 s are enough for the countdown to
        // finish, so it was held rather than run.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("show"), events);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("show", "close"), events);

        events.clear();
        loaded = null;
        SplashAdView view = show(300001);
        // After a click, pausing and resuming, as when returning from the target, closes the ad
        // right away.
        view(view, "saas_s_splash_actionbar_native").performClick();
        controller.pause();
        controller.resume();
        assertEquals(List.of("show", "click", "close"), events);
    }

    @Test
    public void feedbackButtonOpensFeedbackDialog() {
        SplashAdView view = show(300001);
        // The feedback button shows a FeedbackDialog at once.
        view(view, "saas_s_splash_btn_feedback").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FeedbackDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void videoAdPlaysAndReportsVideoEvents() {
        String url = "https://cdn.example/creative/video.mp4";
        // ShadowMediaPlayer needs media info for each data source it is given, so both the cached
        // file path and the URL get a 5000 ms entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                ResourceFileCache.getInstance().getVideoFile(url).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        SplashAdView view = show(300002);
        assertEquals(View.VISIBLE, view.videoView.getVisibility());
        // 3000 ms into the 5000 ms video is past the first quarter at 1250 ms and the midpoint at
        // 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        await(() -> Await.hit("GET /ev/video_mid_point/ad-300002"));
        assertTrue(Await.hit("GET /ev/video_start/ad-300002"));
        assertTrue(Await.hit("GET /ev/video_first_quartile/ad-300002"));
        assertTrue(Await.hit("GET /ev/video_mid_point/ad-300002"));
        // A further 2100 ms brings the total to 5100 ms, past the end, so the ad closes and
        // reports completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(List.of("show", "close"), events);
        await(() -> Await.hit("GET /ev/video_close/ad-300002"));
        assertTrue(Await.hit("GET /ev/video_complete/ad-300002"));
    }

    @Test
    public void videoAdWhoseImageIsMissingOrSlowShowsItsVideoWithTheSlotsRotate() {
        // 300004: a video ad whose image the stand-in lacks; its slot config asks for rotate only.
        SplashAdView view = show(300004);
        assertEquals(List.of("show"), events);
        assertEquals(View.VISIBLE, view.videoView.getVisibility());
        // The rotate view is present, as the slot's config asks.
        assertNotNull(view.rotateView);
        // Likewise with the video cached and an earlier fetch of the image still running past the 5 s wait.
        events.clear();
        loaded = null;
        // An unfinished FutureTask for the image URL, never run, makes the image fetch look still
        // in progress; the ad still shows.
        CreativeDownloader.taskFutures.put("https://cdn.example/creative/missing.png", new FutureTask<>(() -> true));
        show(300004);
        assertEquals(List.of("show"), events);
    }

    @Test
    public void unknownAndNoAdSlotsFailWithTheirErrors() {
        load(999999);
        // Splash errors use 20001 for an unknown slot and 20006 for slot 300009.
        assertEquals("20001", loadError.getCode());
        loadError = null;
        load(300009);
        assertEquals("20006", loadError.getCode());
    }
}
