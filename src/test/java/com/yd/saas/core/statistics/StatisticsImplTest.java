/*
 * Exercises StatisticsImpl reporting against the local AdServer after StarsCoreSdk is initialised
 * with test credentials. Reports are sent asynchronously, so each step polls for up to 10 s, both
 * for the server hit and for the matching track-table rows to disappear. GET reports are checked
 * under kind g and the POST event under kind p. While the server is stopped, a report stays stored
 * until trackEvent resends it. tearDown restarts the server because the test stops it partway
 * through.
 */
package com.yd.saas.core.statistics;

import adserver.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.SDKInfo;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.sa.stu.cache.AdCacheHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Reports reach the stand-in's tracking paths; a GET report that fails stays in the track table
 * and trackEvent() sends it again, dropping it once sent.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsImplTest {

    @Before
    public void setUp() {
        AdServer.start();
        AdServer.clearHits();
        StarsCoreSdk.getInstance().init(RuntimeEnvironment.getApplication(), new SDKInfo("1.3.02", 1302),
                new StarsAdsConfig.Builder().appId(10001).appSecret("00112233445566778899aabbccddeeff")
                        .privacyConfig(new PrivacyConfig() {
                        }).build());
    }

    @After
    public void tearDown() {
        AdServer.start();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(Await.until(condition, 10_000));
    }

    /**
     * Reads max(c) over the ad_track rows whose t equals the given kind, straight from the
     * helper's SQLite database. It returns -1 when no row matches, since max over no rows is NULL.
     */
    private static int storedTries(String kind) {
        try (Cursor c = ((AdCacheHelper) DataHelperFactory.getInstance()).database
                .rawQuery("SELECT max(c) FROM ad_track WHERE t = ?", new String[]{kind})) {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : -1;
        }
    }

    @Test
    public void reportsReachTrackerAndFailedOnesAreResent() throws Exception {
        StatisticsImpl.getInstance().sendBuriedData("banner_do_load_action",
                new BuriedDataBuilder(20001, 300010, "u-1").setClickPosition(1.5f, 2f, "https://cdn.example/p?q=1"));
        waitFor(() -> AdServer.hits().stream().anyMatch(h -> h.startsWith("GET /tracking/cus?ctype=banner_do_load_action&cdata=")));
        String hit = AdServer.hits().get(0);
        // The JSON follows the cdata= prefix URL-encoded; 6 is that prefix's length, so the
        // substring starts at the JSON itself.
        JSONObject cdata = new JSONObject(URLDecoder.decode(hit.substring(hit.indexOf("cdata=") + 6), StandardCharsets.UTF_8));
        assertEquals("u-1", cdata.getString("uuid"));
        assertEquals("20001", cdata.getString("media_id"));
        assertEquals("300010", cdata.getString("slot_id"));
        assertEquals("1.5", cdata.getString("click_x"));
        // The click url is expected without its query string, so the sent ?q=1 is dropped.
        assertEquals("https://cdn.example/p", cdata.getString("click_url"));
        // ts is in seconds, and a 60 s window absorbs the delay between sending and checking.
        assertTrue(Math.abs(cdata.getLong("ts") - System.currentTimeMillis() / 1000) < 60);
        // A report that was delivered no longer stays in the track table.
        waitFor(() -> DataHelperFactory.getInstance().selectAllTrack("g").isEmpty());

        StatisticsImpl.getInstance().sendBuriedData("ev-1", "win", "300010", 1.5f, "stars");
        waitFor(() -> AdServer.hits().contains("POST /tracking/channel/event"));
        waitFor(() -> DataHelperFactory.getInstance().selectAllTrack("p").isEmpty());

        // With the server down, the next report cannot be delivered and must stay stored.
        AdServer.stop();
        StatisticsImpl.getInstance().sendBuriedData("splash_do_load_action", new BuriedDataBuilder(20001, 300001, "u-2"));
        // stored before the send, counted again when it fails
        waitFor(() -> storedTries("g") == 1);
        assertEquals(1, DataHelperFactory.getInstance().selectAllTrack("g").size());

        AdServer.start();
        AdServer.clearHits();
        // trackEvent resends stored reports; once the hit arrives, the stored row is expected to
        // be gone.
        StatisticsImpl.getInstance().trackEvent();
        waitFor(() -> AdServer.hits().stream().anyMatch(h -> h.startsWith("GET /tracking/cus?ctype=splash_do_load_action&cdata=")));
        waitFor(() -> DataHelperFactory.getInstance().selectAllTrack("g").isEmpty());
    }
}
