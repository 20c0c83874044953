/*
 * Tests the Stars native express ad, reusing NativeAdImplTest's SDK initialisation and await
 * helper. load requests an express ad for a slot and waits for either result. bind attaches a
 * recording listener, clears hits, binds the ad into the container and idles the main looper so
 * rendering posted there finishes before assertions. The tests check template rendering with show,
 * click and close plus tracking, and a scratch view that reports a click with click_type=6 once
 * enough of it is erased. They also check that a video template whose cover image is missing from
 * ResourceFileCache reports error 24004, along with the 24001 and 24006 load errors.
 */
package com.yd.saas.sa.stc.banner;

import adserver.Await;

import static com.yd.saas.sa.stc.banner.NativeAdImplTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.api.nativeexpress.StarsNativeExpressAd;
import com.yd.saas.open.widget.erase.EraseImageView;
import com.yd.saas.sa.stc.download.ResourceFileCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;
import fm.qingting.xiaohe.R;

@RunWith(RobolectricTestRunner.class)
public class NativeExpressAdImplTest {
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new ArrayList<>();
    private StarsNativeExpressAd loaded;
    private StarsAdError loadError;

    @Before
    public void setUp() {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdImplTest.initSdk(activity);
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private void load(long slotId) {
        StarsAdsSDK.getAdManager().loadNativeExpressAd(new AdSlot.Builder().slotId(slotId).build(), activity, 0,
                new StarsAdManage.StarsNativeExpressListener() {
                    @Override
                    public void onNativeExpressLoadSuccess(StarsNativeExpressAd ad) {
                        loaded = ad;
                    }

                    @Override
                    public void onNativeExpressLoadFail(StarsAdError error) {
                        loadError = error;
                    }
                });
        await(() -> loaded != null || loadError != null);
    }

    private void bind() {
        // Checked first so a failed load shows as this assertion rather than a null dereference on
        // loaded.
        assertNull(loadError);
        loaded.setNativeExpressAdListener(new StarsNativeExpressAd.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdShow() {
                events.add("show");
            }

            @Override
            public void onNativeExpressAdClick() {
                events.add("click");
            }

            @Override
            public void onNativeExpressAdClose() {
                events.add("close");
            }

            @Override
            public void onNativeExpressAdShowError(StarsAdError error) {
                events.add("error " + error.getCode());
            }
        });
        AdServer.clearHits();
        loaded.bindView(container);
        // Rendering and the show callback are posted to the main looper, so they complete only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void templateRendersAndReportsShowClickClose() {
        load(300050);
        bind();
        assertEquals(Arrays.asList("show"), events);
        // slot 300050's config names template 6 (LTRI)
        TextView title = container.findViewById(R.id.saas_s_express_ltri_title);
        assertEquals("Express LTRI ad", title.getText().toString());
        assertEquals("Left title, right image", ((TextView) container.findViewById(R.id.saas_s_express_ltri_desc)).getText().toString());
        assertNotNull(((ImageView) container.findViewById(R.id.saas_s_express_ltri_iv)).getDrawable());
        await(() -> Await.hit("GET /ev/imp/ad-300050"));
        assertTrue(Await.hit("GET /ev/imp/ad-300050"));

        // Clicking the template root reports click; its tracking hit is awaited because it is sent
        // in the background.
        container.findViewById(R.id.saas_s_express_ltri_root).performClick();
        assertEquals(Arrays.asList("show", "click"), events);
        await(() -> Await.hit("GET /ev/click/ad-300050"));
        assertTrue(Await.hit("GET /ev/click/ad-300050"));

        container.findViewById(R.id.saas_s_express_ltri_close).performClick();
        assertEquals(Arrays.asList("show", "click", "close"), events);
        // Close must empty the container and leave the ad invalid.
        assertEquals(0, container.getChildCount());
        assertFalse(loaded.isValid());
    }

    @Test
    public void eraseReportsAClick() {
        load(300051);
        bind();
        EraseImageView erase = container.findViewById(R.id.saas_s_erase_image_view);
        // the cover shows after the ad's feedGlideDelay (1000 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(erase.covering);
        assertTrue(erase.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        float y = erase.getHeight() / 2f;
        // A stroke along the middle line from x=5 to a quarter of the width erases too little to
        // report anything.
        erase.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        erase.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, erase.getWidth() / 4f, y, 0));
        assertEquals(Arrays.asList("show"), events);
        // Extending the stroke to 0.6 of the width and lifting reports the click and removes the
        // cover.
        erase.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, erase.getWidth() * 0.6f, y, 0));
        erase.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, erase.getWidth() * 0.6f, y, 0));
        assertEquals(Arrays.asList("show", "click"), events);
        assertFalse(erase.covering);
        await(() -> Await.hit("GET /ev/click/ad-300051"));
        String click = null;
        // Keeps the last matching click hit and requires it to carry click_type=6.
        for (String h : AdServer.hits()) {
            if (h.startsWith("GET /ev/click/ad-300051")) {
                click = h;
            }
        }
        assertTrue(click, click.contains("click_type=6"));
    }

    @Test
    public void videoTemplateWhoseCoverIsNotCachedFailsToRender() {
        load(300041);// a video ad; with no template styles in its slot config it renders as TTBI
        // Deleting the cached cover file before binding means rendering cannot find it.
        ResourceFileCache.getInstance().getImageFile("https://cdn.example/creative/cover.png").delete();
        bind();
        // The missing cover is reported as show error 24004, and no show is reported.
        assertEquals(Arrays.asList("error 24004"), events);
    }

    @Test
    public void unknownSlotFailsWithSlotError() {
        load(999999);
        assertNull(loaded);
        // An unknown slot fails with 24001 and no ad.
        assertEquals("24001", loadError.getCode());
    }

    @Test
    public void emptyBidBodyFailsAsUnreadable() {
        load(300008);
        assertNull(loaded);
        // An empty bid body fails with 24006.
        assertEquals("24006", loadError.getCode());
    }
}
