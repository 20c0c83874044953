/*
 * Exercises the Stars banner implementation directly through StarsAdsSDK. setUp initialises the
 * SDK, waits for either callback, then clears events and recorded hits so each test sees only its
 * own traffic. load resets the last result, asks the ad manager for a banner and waits for success
 * or failure. The tests cover rendering from the bid answer, a click opening LandingWebActivity,
 * close detaching the view, impression and click tracking, error codes for an unknown slot and an
 * empty body, falling back to a cached banner, and a load destroyed before its answer arrives.
 */
package com.yd.saas.sa.stc.banner;

import adserver.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.open.activity.LandingWebActivity;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.api.banner.StarsBannerAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import fm.qingting.xiaohe.R;

@RunWith(RobolectricTestRunner.class)
public class BannerAdImplTest {
    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the load listener may set these from another thread while waitFor polls on
     * the test thread.
     */
    private volatile StarsBannerAd loaded;
    private volatile StarsAdError error;

    @Before
    public void setUp() {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StarsAdsSDK.init(activity, new StarsAdsConfig.Builder().appId(10001).appSecret(SdkInitializerTest.SECRET)
                .privacyConfig(new PrivacyConfig() {
                }).build(), new InitCallback() {
            public void onSuccess() {
                events.add("init");
            }

            public void onFail(StarsAdError e) {
                events.add("initFail " + e.getCode());
            }
        });
        // Either init outcome ends the wait; the events are then cleared, so an init failure shows
        // up only as later load assertions failing.
        waitFor(() -> !events.isEmpty());
        events.clear();
        AdServer.clearHits();
    }

    private void waitFor(BooleanSupplier done) {
        Await.until(done, 20000);
    }

    private void load(long slotId) {
        // Reset first so a result left by an earlier load in the same test is not taken for this
        // one.
        loaded = null;
        error = null;
        StarsAdsSDK.getAdManager().loadBannerAd(new AdSlot.Builder().slotId(slotId).build(), activity,
                new StarsAdManage.StarsBannerListener() {
                    public void onBannerLoadSuccess(StarsBannerAd ad) {
                        loaded = ad;
                    }

                    public void onBannerLoadFail(StarsAdError e) {
                        error = e;
                    }
                });
        waitFor(() -> loaded != null || error != null);
    }

    @Test
    public void bannerLoadsShowsClicksAndCloses() {
        load(300010);
        assertNotNull(String.valueOf(error), loaded);
        // The bid must have been posted with mid=20001.
        assertTrue(Await.hit("POST /bid?mid=20001"));
        loaded.setBannerAdListener(new StarsBannerAd.BannerAdListener() {
            public void onBannerAdShow() {
                events.add("show");
            }

            public void onBannerAdClick() {
                events.add("click");
            }

            public void onBannerAdClose() {
                events.add("close");
            }

            public void onBannerAdShowError(StarsAdError e) {
                events.add("showError " + e.getCode());
            }
        });
        View view = loaded.getBannerAdView();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(view);
        // Runs work posted to the main looper, such as setting the image, before the views are
        // read.
        ShadowLooper.idleMainLooper();
        TextView title = view.findViewById(R.id.saas_s_banner_iat_title);
        assertEquals("Banner image ad", title.getText().toString());
        assertEquals("A banner with one image", ((TextView) view.findViewById(R.id.saas_s_banner_iat_desc)).getText().toString());
        assertTrue(((ImageView) view.findViewById(R.id.saas_s_banner_iat_iv)).getDrawable() instanceof BitmapDrawable);

        // Clicking the root must start LandingWebActivity with the creative's landing URL in the
        // "url" extra.
        view.findViewById(R.id.saas_s_banner_iat_root).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://cdn.example/creative/app.html", page.getStringExtra("url"));

        // The close button must detach the view and report close after show and click, with
        // nothing else in between.
        view.findViewById(R.id.saas_s_banner_iat_close).performClick();
        assertNull(view.getParent());
        assertEquals("[show, click, close]", events.toString());
        // Tracking requests are sent asynchronously, so both are awaited before being asserted.
        waitFor(() -> Await.hit("GET /ev/imp/ad-300010") && Await.hit("GET /ev/click/ad-300010"));
        assertTrue(AdServer.hits().toString(), Await.hit("GET /ev/imp/ad-300010"));
        assertTrue(AdServer.hits().toString(), Await.hit("GET /ev/click/ad-300010"));
    }

    @Test
    public void unknownSlotFailsAndEmptyBidFallsBackToTheCache() {
        load(999999);
        // An unknown slot fails with 23001 and the message from the slot-id error string resource.
        assertEquals("23001", error.getCode());
        assertEquals(activity.getString(R.string.saas_s_slot_id_error), error.getMsg());
        // 300010 allows caching; 300009 has no ad, so its load is served with the cached banner.
        load(300010);
        assertNotNull(loaded);
        // A loaded ad that is let go goes back to the cache.
        loaded.destroy();
        load(300009);
        assertNotNull(String.valueOf(error), loaded);
        // A positive price shows the banner served for 300009 is the cached one rather than an
        // empty result.
        assertTrue(loaded.getECPM() > 0);
    }

    @Test
    public void emptyBodyFailsAndALoadDestroyedInFlightTellsNoOne() {
        // 300008 answers an empty body, and nothing is cached.
        load(300008);
        // An empty body with no cached banner must fail with 23006.
        assertEquals("23006", error.getCode());
        error = null;
        AdServer.clearHits();
        // Constructing BannerAdImpl starts the load by itself: load is never called, yet a POST
        // /bid is awaited. destroy is called immediately, before the answer for 300009 arrives.
        new BannerAdImpl(new AdSlot.Builder().slotId(300009).build(), activity, new StarsAdManage.StarsBannerListener() {
            public void onBannerLoadSuccess(StarsBannerAd ad) {
                loaded = ad;
            }

            public void onBannerLoadFail(StarsAdError e) {
                error = e;
            }
        }).destroy();
        waitFor(() -> Await.hit("POST /bid"));
        // A short 2 s wait that is expected to run out: slot 300009 would fail with nothing
        // cached, so a null error shows a destroyed load reports no failure.
        Await.until(() -> error != null, 2000);
        assertNull(error);
    }
}
