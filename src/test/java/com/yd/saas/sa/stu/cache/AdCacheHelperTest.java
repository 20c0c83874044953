/*
 * Exercises the SQLite store from DataHelperFactory directly, after the core SDK has been
 * initialized. cacheAD takes a raw bid response and an ad type, stores cacheable ads as taken and
 * returns the bid to use; updateAdBid releases taken rows so that getCacheAD hands each one out
 * once, per type and only for rows created today. The second test covers the error count that
 * removes a row on its third error and the write, select and delete round trip of download
 * records.
 */
package com.yd.saas.sa.stu.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.SDKInfo;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.db.impl.DownModel;
import com.yd.saas.core.db.impl.IDataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SQLite store behind DataHelperFactory: same-day best-price bid cache, error eviction,
 * download records.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheHelperTest {
    /**
     * One store shared by every step of a test, so rows written earlier affect later calls.
     */
    private IDataHelper db;

    @Before
    public void setUp() {
        StarsCoreSdk.getInstance().init(RuntimeEnvironment.getApplication(), new SDKInfo("1.3.02", 1302),
                new StarsAdsConfig.Builder().appId(10001).appSecret("00").privacyConfig(new PrivacyConfig() {
                }).build());
        db = DataHelperFactory.getInstance();
    }

    /**
     * Builds a minimal bid answer with one ad of the given id and price, marked cacheable through
     * interaction.adCache.
     */
    private static String bid(String id, int price) {
        return "{\"code\":0,\"ads\":[{\"id\":\"" + id + "\",\"bidPrice\":" + price + ",\"interaction\":{\"adCache\":true}}]}";
    }

    /**
     * Reads the first ad's id and gives null for a null bean, so assertNull covers both missing
     * results.
     */
    private static String id(com.yd.saas.core.bean.BidBean bean) {
        return bean == null ? null : bean.getAds().get(0).getId();
    }

    @Test
    public void cacheKeepsBestBidOfTodayAndFallsBack() {
        // A null body gives no bid at all.
        assertNull(db.cacheAD(null, 2));
        // The first bid is returned as is and stored taken.
        assertEquals("a", id(db.cacheAD(bid("a", 100), 2)));
        // a is stored taken; once released, a cheaper fresh bid gives way to it
        db.updateAdBid();
        // Here b bids 50 and the released a bid 100, so the dearer a is used.
        assertEquals("a", id(db.cacheAD(bid("b", 50), 2)));
        // b was released in a's place; other types see nothing
        assertNull(db.getCacheAD(1));
        // getCacheAD hands b out once; the second call finds it taken again and returns null.
        assertEquals("b", id(db.getCacheAD(2)));
        assertNull(db.getCacheAD(2));
        // an empty answer falls back to a released cached bid, else comes back as is
        db.updateAdBid();
        // Released bids come back best price first: a at 100, then b at 50, and with none left the
        // empty answer is returned.
        assertEquals("a", id(db.cacheAD("{\"code\":0,\"ads\":[]}", 2)));
        assertEquals("b", id(db.cacheAD("{\"code\":0,\"ads\":[]}", 2)));
        assertTrue(db.cacheAD("{\"code\":0,\"ads\":[]}", 2).getAds().isEmpty());
        // only today's rows count
        db.updateAdBid();
        ((AdCacheHelper) db).database.execSQL("UPDATE ad_cache SET create_at = ?", new Object[]{AdCacheHelper.todayStartMillis() - 1000});
        // With every row backdated by the SQL above to one second before today's start, the
        // released rows no longer count.
        assertNull(db.getCacheAD(2));
    }

    @Test
    public void thirdErrorEvictsAndDownloadsRoundTrip() {
        db.cacheAD(bid("c", 10), 4);
        // Two errors on c leave the row in place.
        db.updateAdErrorCountById("c");
        db.updateAdErrorCountById("c");
        // re-caching keeps the count
        db.cacheAD(bid("c", 10), 4);
        // After release, c is still served after two errors, and re-caching it earlier kept its
        // count at two.
        db.updateAdBid();
        assertEquals("c", id(db.getCacheAD(4)));
        db.updateAdById("c");
        // This third error removes c from the cache.
        db.updateAdErrorCountById("c");
        assertNull(db.getCacheAD(4));

        DownModel model = new DownModel();
        model.setId(7);
        model.setUrl("https://cdn.example/creative/app.apk");
        model.setPath("/x/app.apk");
        model.setDownSize(10);
        model.setTotalSize(40);
        model.setState(1);
        model.setPercent(25);
        // The record has its own id 7; selecting by URL returns it with id, path, total and
        // percent intact.
        db.write(model);
        DownModel read = db.selectUrl("https://cdn.example/creative/app.apk");
        assertEquals(7, read.getId());
        assertEquals("/x/app.apk", read.getPath());
        assertEquals(40, read.getTotalSize());
        assertEquals(25, read.getPercent());
        // Deleting by path removes the record that selectUrl found by URL.
        db.delete("/x/app.apk");
        assertNull(db.selectUrl("https://cdn.example/creative/app.apk"));

        // two new records (no id of their own, as the pages make them) keep a row each
        for (String app : new String[]{"a", "b"}) {
            DownModel fresh = new DownModel();
            fresh.setUrl("https://cdn.example/" + app + ".apk");
            fresh.setPath("/x/" + app + ".apk");
            db.write(fresh);
        }
        // Each fresh record can be found by its own URL with its own path.
        assertEquals("/x/a.apk", db.selectUrl("https://cdn.example/a.apk").getPath());
        assertEquals("/x/b.apk", db.selectUrl("https://cdn.example/b.apk").getPath());
    }
}
