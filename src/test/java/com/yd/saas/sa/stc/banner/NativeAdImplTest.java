/*
 * Tests the Stars native ad directly. initSdk, which NativeExpressAdImplTest shares, initialises
 * against AdServer as app 10001 and waits until the SDK reports itself initialised. load asks the
 * ad manager for a native ad and waits for either result. The image test checks the material, that
 * bindView reports show at once and starts an exposure timer, and that the impression hit is sent
 * once the timer has run out. It also checks that a click on the container is reported and
 * tracked, and that the close view ends the ad's validity. Other tests cover the video media view
 * and the 25001 and 25006 load errors.
 */
package com.yd.saas.sa.stc.banner;

import adserver.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.MaterialBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.api.nativeexpress.StarsNativeAd;
import com.yd.saas.open.widget.video.StarsVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdImplTest {
    private Activity activity;
    /**
     * A plain list is enough because the asserted callbacks fire during bindView, performClick and
     * looper idling on the test thread.
     */
    private final List<String> events = new ArrayList<>();
    private StarsNativeAd loaded;
    private StarsAdError loadError;

    @Before
    public void setUp() {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(activity);
    }

    /** Inits the SDK against the stand-in (app 10001) and waits for the config. */
    static void initSdk(Activity activity) {
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read.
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
                // An init failure aborts with its code and message.
                throw new AssertionError(error.getCode() + " " + error.getMsg());
            }
        });
        // Also stops once isInit is true, even if onSuccess has not set the flag; the assertion
        // below then requires initialisation.
        await(() -> done[0] || StarsAdsSDK.isInit());
        assertTrue(StarsAdsSDK.isInit());
    }

    static void await(BooleanSupplier condition) {
        Await.until(condition, 20000);
    }

    /**
     * Unlike the banner test, results are not reset, because each test calls load once on a fresh
     * instance.
     */
    private void load(long slotId) {
        StarsAdsSDK.getAdManager().loadNativeAd(new AdSlot.Builder().slotId(slotId).build(), activity,
                new StarsAdManage.StarsNativeListener() {
                    @Override
                    public void onNativeLoadSuccess(StarsNativeAd ad) {
                        loaded = ad;
                    }

                    @Override
                    public void onNativeLoadFail(StarsAdError error) {
                        loadError = error;
                    }
                });
        await(() -> loaded != null || loadError != null);
    }

    @Test
    public void imageAdLoadsBindsAndReportsShowClickClose() {
        load(300040);
        assertNull(loadError);
        // A loaded image ad starts valid; the close view later turns this false.
        assertTrue(loaded.isValid());
        assertFalse(loaded.isVideo());
        MaterialBean data = loaded.getAdData();
        assertEquals("Native image ad", data.getCreative().getAdm().getTitle().getText());
        assertEquals("A native ad with one image", data.getCreative().getAdm().getDesc().getText());
        assertEquals("https://cdn.example/creative/native.png", data.getCreative().getAdm().getImgs().get(0).getUrl());

        loaded.setNativeAdListener(new StarsNativeAd.NativeAdListener() {
            @Override
            public void onNativeAdShow() {
                events.add("show");
            }

            @Override
            public void onNativeAdClick() {
                events.add("click");
            }

            @Override
            public void onNativeAdClose() {
                events.add("close");
            }

            @Override
            public void onNativeAdShowError(StarsAdError error) {
                events.add("error " + error.getCode());
            }
        });
        FrameLayout container = new FrameLayout(activity);
        View close = new View(activity);
        activity.setContentView(container);
        // Hits are cleared so the impression hit awaited below must come from this bind.
        AdServer.clearHits();
        loaded.bindView(container, close);
        NativeAdImpl impl = (NativeAdImpl) loaded;
        // Show is reported during bindView itself, before any looper idling.
        assertEquals(Arrays.asList("show"), events);
        assertNotNull(impl.exposureTimer);
        // the exposure timer runs out after 3 s and is dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(impl.exposureTimer);
        await(() -> Await.hit("GET /ev/imp/ad-300040"));
        assertTrue(Await.hit("GET /ev/imp/ad-300040"));

        // The container acts as the click target, so clicking it reports click and sends click
        // tracking.
        container.performClick();
        assertEquals(Arrays.asList("show", "click"), events);
        await(() -> Await.hit("GET /ev/click/ad-300040"));
        assertTrue(Await.hit("GET /ev/click/ad-300040"));

        close.performClick();
        assertEquals(Arrays.asList("show", "click", "close"), events);
        assertFalse(loaded.isValid());
    }

    @Test
    public void videoAdGivesItsMediaView() {
        load(300041);
        assertNull(loadError);
        assertTrue(loaded.isVideo());
        // The video media view is a ConstraintLayout holding a StarsVideoView as its first child,
        // and later calls return the same view.
        View media = loaded.getMediaView();
        assertNotNull(media);
        assertTrue(media instanceof ConstraintLayout);
        assertTrue(((android.view.ViewGroup) media).getChildAt(0) instanceof StarsVideoView);
        assertEquals(media, loaded.getMediaView());
    }

    @Test
    public void unknownSlotFailsWithSlotError() {
        load(999999);
        assertNull(loaded);
        // An unknown slot fails with 25001 and no ad.
        assertEquals("25001", loadError.getCode());
    }

    @Test
    public void emptyBidBodyFailsAsUnreadable() {
        load(300008);
        assertNull(loaded);
        // An empty bid body fails with 25006.
        assertEquals("25006", loadError.getCode());
    }
}
