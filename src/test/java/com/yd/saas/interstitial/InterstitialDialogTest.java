/*
 * Loads interstitial ads through StarsAdsSDK against the local AdServer and checks the
 * InterstitialDialog that is shown. setUp initialises the SDK with an Activity and waits for
 * isInit. load stores the loaded ad or the error in volatile fields that the tests poll, and
 * recorder appends show, click, close and error events to a list. The image test walks through
 * show, click, the countdown-gated close and a failing reshow in that order. Slot ids pick the
 * server's answer: an image ad, a video ad, an unknown slot and an empty bid body.
 */
package com.yd.saas.interstitial;

import adserver.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.api.interstitial.StarsInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import fm.qingting.xiaohe.R;

@RunWith(RobolectricTestRunner.class)
public class InterstitialDialogTest {
    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * volatile so that a value set by a load callback is visible to the polling lambda.
     */
    private volatile StarsInterstitialAd loaded;
    private volatile StarsAdError error;

    @Before
    public void setUp() {
        AdServer.start();
        AdServer.clearHits();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StarsAdsSDK.init(activity, new StarsAdsConfig.Builder().appId(10001).appSecret("00112233445566778899aabbccddeeff")
                .privacyConfig(new PrivacyConfig() {
                }).build(), new InitCallback() {
            public void onSuccess() {
            }

            public void onFail(StarsAdError e) {
                events.add("initFail " + e.getCode());
            }
        });
        waitFor(StarsAdsSDK::isInit);
    }

    private void load(long slotId) {
        StarsAdsSDK.getAdManager().loadInterstitialAD(new AdSlot.Builder().slotId(slotId).build(), activity,
                new StarsAdManage.StarsInterstitialListener() {
                    public void onInterstitialLoadSuccess(StarsInterstitialAd ad) {
                        loaded = ad;
                    }

                    public void onInterstitialVideoCached(StarsInterstitialAd ad) {
                        events.add("cached");
                    }

                    public void onInterstitialLoadFail(StarsAdError e) {
                        error = e;
                    }
                });
    }

    private StarsInterstitialAd.InterstitialAdListener recorder() {
        return new StarsInterstitialAd.InterstitialAdListener() {
            public void onInterstitialAdShow() {
                events.add("show");
            }

            public void onInterstitialAdShowError(StarsAdError e) {
                events.add("showError " + e.getCode());
            }

            public void onInterstitialAdClose() {
                events.add("close");
            }

            public void onInterstitialAdClick() {
                events.add("click");
            }
        };
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue(Await.until(condition, 15000));
    }

    @Test
    public void imageAdShowsClicksAndClosesThenIsNoLongerValid() {
        load(300020);
        // Waits for either outcome, so a failed load reports its error in the message instead of
        // timing out.
        waitFor(() -> loaded != null || error != null);
        assertNotNull("load failed: " + error, loaded);
        loaded.setInterstitialAdListener(recorder());
        loaded.showAd(activity);
        InterstitialDialog dialog = (InterstitialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The image test expects mediaType 0, while the video test expects 1.
        assertEquals(0, dialog.mediaType);
        assertTrue(events.contains("show"));
        // Showing the ad fires its impression URL, which appears in the server's hit log.
        waitFor(() -> Await.hitContaining("/ev/imp/ad-300020"));

        dialog.findViewById(R.id.saas_s_interstitial_image).performClick();
        assertTrue(events.contains("click"));
        waitFor(() -> Await.hitContaining("/ev/click/ad-300020"));

        // The close button only works once its 5 s countdown (slot default) has run out.
        View close = dialog.findViewById(R.id.saas_s_interstitial_close);
        close.performClick();
        assertTrue(dialog.isShowing());
        // Advances the main looper's clock past the countdown without real waiting.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        close.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(events.contains("close"));
        assertFalse(loaded.isValid());

        // Closed means destroyed: showing again fails with the show error.
        loaded.setInterstitialAdListener(recorder());
        loaded.showAd(activity);
        assertTrue(events.toString(), events.contains("showError 21003"));
    }

    @Test
    public void videoAdIsCachedInTheBackgroundAndShownAsVideo() {
        load(300021);
        // Waiting for the cached callback also means the video file has been requested, which the
        // next assert checks in the hit log.
        waitFor(() -> events.contains("cached"));
        assertNotNull(loaded);
        assertTrue(Await.hitContaining("/creative/video.mp4"));
        loaded.showAd(activity);
        InterstitialDialog dialog = (InterstitialDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.mediaType);
        assertEquals(View.VISIBLE, dialog.videoView.getVisibility());
    }

    @Test
    public void unknownSlotFailsToLoad() {
        load(999999);
        waitFor(() -> error != null);
        assertEquals("21001", error.getCode());
    }

    @Test
    public void emptyBidBodyWithNothingCachedFailsAsUnreadable() {
        // Slot 300008 gets an empty bid body, and with nothing cached the load fails with 21006.
        load(300008);
        waitFor(() -> error != null);
        assertEquals("21006", error.getCode());
    }
}
