/*
 * Drives the async HTTP client from HttpClientFactory against the local AdServer, which is started
 * with its hit log cleared before each test. Each callback appends to the shared results list.
 * await pumps the Robolectric main looper until that list reaches an expected size, so assertions
 * run only after the callbacks have been delivered. The first test builds a bid request, posts it
 * and parses the answer, then posts a config body and fetches a missing file. The second test
 * resumes a download into a file that already holds the first ten bytes.
 */
package com.yd.saas.core.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.ConfigBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

/**
 * The client against the ad-server stand-in: bid POST with the request it builds (Gson reads the
 * answer into BidBean), config POST as JSON, a failure, and a resumed file download; callbacks
 * arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    /**
     * Shared by every callback in a test; await counts its size, and its order records arrival
     * order, which is why later checks read results.get(1) and results.get(2).
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AdServer.start();
        // Clearing the hits here makes the final hits assertion see only this test's requests.
        AdServer.clearHits();
    }

    /**
     * Polls every 20 ms for up to 10 s and idles the main looper each round so queued callbacks
     * run. If the count falls short, the assert message lists what did arrive; for example,
     * await(2) with only the bid result prints that one BidBean.
     */
    private void await(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (results.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(results.toString(), count, results.size());
    }

    @Test
    public void bidConfigAndFailureRoundTrips() throws Exception {
        // Parses one slot config for slot 300010 with template styles 8 and 9, and
        // builderBidRequest matches the AdSlot against this list.
        List<ConfigBean.SlotConfigBean> slots = new Gson().fromJson(
                "{\"slotConfig\":[{\"slotId\":300010,\"templateStyles\":[8,9]}]}", ConfigBean.class).getSlotConfig();
        AdSlot slot = new AdSlot.Builder().slotId(300010).build();
        slot.setMid(20001);
        slot.setUuid("u-1");
        List<ConfigBean.SlotConfigBean> out = new ArrayList<>();
        IHttpClient client = HttpClientFactory.getAsyncClient();
        client.addBidHeader();
        // The matched config is added to out, which is why out holds exactly one entry. The
        // request carries the slot's uuid as requestId and its mid as mediaId.
        JSONObject request = client.builderBidRequest(slot, slots, out);
        assertEquals(1, out.size());
        assertEquals("u-1", request.getString("requestId"));
        assertEquals(20001, request.getLong("mediaId"));
        assertEquals("[8,9]", request.getJSONArray("templateStyles").toString());
        assertEquals(2, request.getJSONObject("device").getInt("os"));
        assertTrue(request.getJSONObject("app").has("packageName"));
        // A slot id absent from the config list yields null instead of a request.
        assertNull(client.builderBidRequest(new AdSlot.Builder().slotId(999999).build(), slots, new ArrayList<>()));

        // The body is read into BidBean inside the callback, so the assertions below check Gson's
        // field mapping as well as the transport.
        client.post("https://api.example/bid?mid=20001", request.toString(), true, new TextResponseHandler() {
            @Override
            public void onSuccess(String response) {
                results.add(new Gson().fromJson(response, BidBean.class));
            }
        });
        await(1);
        // Index 0 is the bid result because no other request had been sent when await(1) returned.
        BidBean.AdsBean ad = ((BidBean) results.get(0)).getAds().get(0);
        assertEquals("ad-300010", ad.getId());
        assertEquals(200, ad.getBidPrice());
        assertTrue(ad.getInteraction().getAdCache());
        assertEquals("Banner image ad", ad.getCreative().getAdm().getTitle().getText());
        assertFalse(ad.getEvents().getImpUrls().isEmpty());

        IHttpClient config = HttpClientFactory.getAsyncClient();
        config.addConfigHeader();
        config.addHeader("clientId", "1");
        // The server's answer is read with optInt, so a missing code field would give 0 rather
        // than throw.
        config.post("https://host.example/sdk_config/v3/config", "00", new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                results.add(response.optInt("code"));
            }
        });
        await(2);
        assertEquals(40001, results.get(1));

        // Only onFailure is overridden; a missing file is expected to produce a message beginning
        // with HTTP 404.
        HttpClientFactory.getAsyncClient().get("https://cdn.example/creative/none.png", new TextResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                results.add("fail " + error.getMessage());
            }
        });
        await(3);
        assertTrue(results.get(2).toString(), results.get(2).toString().startsWith("fail HTTP 404"));
        // Hits are logged as method plus path and query in arrival order, showing that exactly
        // these three requests reached the server.
        assertEquals(Arrays.asList("POST /bid?mid=20001", "POST /sdk_config/v3/config", "GET /creative/none.png"), AdServer.hits());
    }

    @Test
    public void fileDownloadResumesFromPartialFile() throws Exception {
        // The adserver.data property names the directory holding the served icon, so the
        // comparison uses the same bytes the server sends.
        byte[] whole = Files.readAllBytes(new File(System.getProperty("adserver.data"), "icon.png").toPath());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/icon.png");
        file.getParentFile().mkdirs();
        // Seeds the file with the first 10 bytes as a partial download, so the handler must
        // continue from byte 10 rather than start over.
        Files.write(file.toPath(), Arrays.copyOf(whole, 10));
        List<Long> progress = new ArrayList<>();
        HttpClientFactory.getAsyncClient().get("https://cdn.example/creative/icon.png", new FileResponseHandler(file, true, 0) {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onProgress(long cur, long total) {
                progress.add(cur);
                progress.add(total);
            }

            @Override
            public void onSuccess(File f) {
                results.add("success");
            }

            @Override
            public void onFinish() {
                results.add("finish");
            }
        });
        await(3);
        assertEquals("[start, success, finish]", results.toString());
        assertTrue(Arrays.equals(whole, Files.readAllBytes(file.toPath())));
        // The last progress pair counts only the bytes fetched in this request; for example, a
        // 1,000-byte icon would report 990 as both current and total.
        assertEquals(Long.valueOf(whole.length - 10), progress.get(progress.size() - 2));
        assertEquals(Long.valueOf(whole.length - 10), progress.get(progress.size() - 1));
    }
}
