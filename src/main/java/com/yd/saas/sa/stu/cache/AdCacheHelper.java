/*
 * Stores ad bid responses, event and track counters, and download records in one SQLite database,
 * and picks the best cached bid to serve. init must run first because it opens the writable
 * database, and the database methods skip their SQL while that handle is null. Each ad_cache row
 * carries a bid flag: 1 marks an ad that may be served from cache, and 0 marks one that is stored
 * but held back or already handed out. cacheAD, getCacheAD and queryBidCache read only flag-1 rows
 * created today and set the served row to 0. Most SQL failures are logged and swallowed, except
 * inside the storing transaction in cacheAD.
 */
package com.yd.saas.sa.stu.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.db.impl.DownModel;
import com.yd.saas.core.db.impl.EventModel;
import com.yd.saas.core.db.impl.IDataHelper;
import com.yd.saas.core.logging.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AdCacheHelper implements IDataHelper {

    public static AdCacheHelper instance;
    /**
     * Stays null until init succeeds; every database method checks it before running SQL.
     */
    public SQLiteDatabase database;
    /**
     * Marks that init has already run. close leaves it set, so calling init again does not reopen
     * the database.
     */
    public CacheDbOpenHelper helper;

    @Override
    public void init() {
        try {
            if (helper == null) {
                // Version 1007 goes to CacheDbOpenHelper, so a store created with a lower version
                // is dropped and rebuilt by its onUpgrade.
                helper = new CacheDbOpenHelper(StarsCoreSdk.getInstance().getContext(), 1007);
                database = helper.getWritableDatabase();
            }
        } catch (Exception e) {
            // If getWritableDatabase throws, helper is already assigned, so a later init call does
            // not retry and database stays null.
            Timber.e(e);
        }
    }

    // 当天零点的毫秒时间戳
    public static long todayStartMillis() {
        // Calendar.getInstance uses the default time zone, so this is local midnight; at 15:30 it
        // returns the millis of 00:00 that same day. It is the cutoff for today's cached bids and
        // for the daily purge.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public void updateAdById(String id) {
        if (database != null) {
            try {
                ContentValues values = new ContentValues();
                // Flag 1 puts the ad back among the rows readBidOriginal may return.
                values.put("bid", 1);
                String whereClause = "id = ?";
                String[] whereArgs = {id};
                database.update("ad_cache", values, whereClause, whereArgs);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void updateAdById(String id, int bid) {
        if (database != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("bid", bid);
                String whereClause = "id = ?";
                String[] whereArgs = {id};
                database.update("ad_cache", values, whereClause, whereArgs);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void updateAdErrorCountById(String id) {
        if (database != null) {
            try {
                // An unknown id matches no row, so both statements do nothing.
                String sql = "UPDATE ad_cache SET error_count = error_count + 1 WHERE id = ?";
                database.execSQL(sql, new Object[]{id});
                // The third failure removes the ad: error_count goes 0 to 1 to 2 to 3, and only at
                // 3 does the error_count > 2 delete match.
                String whereClause = "id = ? AND error_count > 2";
                String[] whereArgs = {id};
                database.delete("ad_cache", whereClause, whereArgs);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void updateAdBid() {
        if (database != null) {
            try {
                ContentValues values = new ContentValues();
                // Releases every held-back ad in one statement, making all flag-0 rows servable
                // again whatever their type or day.
                values.put("bid", 1);
                String whereClause = "bid = ?";
                String[] whereArgs = {"0"};
                database.update("ad_cache", values, whereClause, whereArgs);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void deleteAdById(String id) {
        // Null or empty ids are ignored.
        if (!TextUtils.isEmpty(id) && database != null) {
            try {
                database.delete("ad_cache", "id = ?", new String[]{id});
                Timber.hiddenInPrint().d("缓存 " + id + " 被删除");
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void delectEvent(String u) {
        if (!TextUtils.isEmpty(u) && database != null) {
            try {
                // Removes every ad_event row with this u, whatever its d and e.
                database.delete("ad_event", "u = ?", new String[]{u});
                Timber.hiddenInPrint().d("event 事件 " + u + " 被删除");
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }


    @Override
    public void delectTrack(String u, String t) {
        if (!TextUtils.isEmpty(u) && database != null) {
            try {
                // Removes only the row for this u and t pair; rows of the same u under other t
                // values remain.
                database.delete("ad_track", "u = ? AND t = ?", new String[]{u, t});
                Timber.hiddenInPrint().d("track 事件 " + u + " 被删除");
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void deleteAdCacheIfNotToday() {
        if (database != null) {
            // Rows created before local midnight are removed. An ad stored at 23:59 yesterday
            // goes, and one stored at 00:01 today stays.
            try {
                // 转成毫秒时间戳数组（SQLiteDatabase.delete 的参数必须是 String[]）
                String[] whereArgs = new String[]{String.valueOf(todayStartMillis())};
                // 执行删除
                database.delete(
                        "ad_cache",        // 表名
                        "create_at < ?", // WHERE 子句（参数化更安全）
                        whereArgs         // 参数
                );
                Timber.hiddenInPrint().d("今天之前的缓存被删除");
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void close() {
        if (database != null) {
            // database is not set to null here, so later calls still pass the null checks and run
            // against the closed handle.
            database.close();
        }
    }

    /**
     * 缓存特殊广告，并判断价格最优广告返回
     */
    @Override
    public BidBean cacheAD(String bidRes, int type) {

        // There are three paths. An empty bidRes falls back to the best cached ad, or null. A
        // response without ads falls back the same way, or returns the empty response. A response
        // with ads may store its first ad, then swaps it for a higher-priced cached ad of the same
        // type if one is servable today. A cached ad that is returned always has its flag set to 0
        // first.
        String original = null;

        if (!TextUtils.isEmpty(bidRes)) {

            BidBean bidBean = new Gson().fromJson(bidRes, BidBean.class);
            if (bidBean.getAds() == null || bidBean.getAds().isEmpty()) {
                // Same fallback as the empty-input branch, but when no cached ad exists the parsed
                // empty response is returned instead of null.
                original = queryBidCache(type);
                if (TextUtils.isEmpty(original)) {
                    return bidBean;
                }
                bidBean = new Gson().fromJson(original, BidBean.class);
                // Only the first ad's id is marked as taken.
                updateAdById(bidBean.getAds().get(0).getId(), 0);
                return bidBean;
            }

            // 取首个广告
            BidBean.AdsBean currentAd = bidBean.getAds().get(0);
            String adId = currentAd.getId();
            int price = currentAd.getBidPrice();
            // The ad is stored only when interaction is present and its adCache value is true;
            // otherwise it is only compared against the cache.
            boolean hasAdCache = currentAd.getInteraction() != null ? currentAd.getInteraction().getAdCache() : false;

            if (hasAdCache) {
                if (database != null) {
                    // ---- 1. 先查旧的 error_count ----
                    database.beginTransaction();
                    // There is no catch here: an exception rolls the transaction back in
                    // endTransaction and then propagates out of cacheAD to the caller.
                    try {
                        int oldErrorCount = 0;

                        // The prior error_count is read first because CONFLICT_REPLACE deletes the
                        // old row and inserts a new one. A count that is not carried over would
                        // reset to 0 and undo the progress updateAdErrorCountById made toward
                        // deletion.
                        try (Cursor c = database.query(
                                "ad_cache",
                                new String[]{"error_count"},
                                "id = ?",
                                new String[]{adId},
                                null, null, null)) {

                            if (c.moveToFirst()) {
                                oldErrorCount = c.getInt(0);
                            }
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("id", adId);
                        cv.put("price", price);
                        cv.put("create_at", System.currentTimeMillis());
                        // A freshly stored ad starts held back at 0. It becomes servable only when
                        // a later step sets its flag to 1, such as the swap below or updateAdBid.
                        cv.put("bid", 0);
                        cv.put("error_count", oldErrorCount);
                        cv.put("type", type);
                        // The whole raw response is kept so it can be parsed back into a BidBean
                        // when served from cache.
                        cv.put("original", bidRes);
                        // 相同 id 覆盖
                        database.insertWithOnConflict("ad_cache", null, cv,
                                SQLiteDatabase.CONFLICT_REPLACE);
                        // ---- 2. 就地清理：只保留“本类型最新 5 条” ----
                        database.execSQL(
                                "DELETE FROM ad_cache WHERE id NOT IN (" +
                                        "   SELECT id FROM ad_cache" +
                                        "   WHERE type = ?" +
                                        "   ORDER BY create_at DESC" +   // 最新 5
                                        "   LIMIT 5" +
                                        ") AND type = ?",
                                new Object[]{type, type}
                        );
                        // Reaching this line means both the upsert and the trim ran. The trim
                        // keeps the five newest rows of this type by create_at, so storing a sixth
                        // deletes the oldest; other types are untouched because the inner and
                        // outer filters both use type.
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
            }
            if (database != null) {
                // The ordering sits inside the selection string because orderBy is null, and
                // SQLite applies it after the WHERE filter. The columns' integer affinity makes
                // the string arguments compare as numbers. Example: with a current price of 100
                // and today's rows priced 150 (flag 0), 120 (flag 1) and 90, the query yields 150
                // then 120; readBidOriginal skips 150 and returns the response stored with 120.
                try (Cursor cursor = database.query(
                        "ad_cache",
                        null,
                        "type = ? AND price > ? AND create_at > ? order by price desc",
                        new String[]{String.valueOf(type), String.valueOf(price), String.valueOf(todayStartMillis())},
                        null, null, null)) {
                    original = readBidOriginal(cursor);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            if (original != null) {
                Timber.hiddenInPrint().d("获取最优价格成功：" + original);
            }

            if (!TextUtils.isEmpty(original)) {
                BidBean oldBid = new Gson().fromJson(original, BidBean.class);
                // A just-stored ad has a price equal to the bound one, so it never matches itself.
                // The same id can come back only when this ad was not stored now and an earlier
                // row for it holds a higher price.
                if (TextUtils.equals(adId, oldBid.getAds().get(0).getId())) {
                    return oldBid;
                } else {
                    // This is the swap: the incoming ad, if it was stored, becomes servable at
                    // flag 1. The cached winner is marked taken at 0 before it is returned.
                    if (database != null) {
                        try {
                            String whereClause = "id = ?";
                            String[] whereArgs = {adId};
                            ContentValues values = new ContentValues();
                            values.put("bid", 1);
                            database.update("ad_cache", values, whereClause, whereArgs);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                    updateAdById(oldBid.getAds().get(0).getId(), 0);
                    return oldBid;
                }
            }
            return bidBean;
        } else {
            // Empty input is served purely from cache; null means no servable ad of this type was
            // created today.
            original = queryBidCache(type);
            if (TextUtils.isEmpty(original)) {
                return null;
            }

            BidBean bidBean = new Gson().fromJson(original, BidBean.class);
            updateAdById(bidBean.getAds().get(0).getId(), 0);
            return bidBean;
        }
    }

    @Override
    public BidBean getCacheAD(int type) {
        // Same fallback as cacheAD with empty input: the best cached ad is returned and marked
        // taken, or null if there is none.
        String original = queryBidCache(type);
        if (!TextUtils.isEmpty(original)) {
            BidBean bidBean = new Gson().fromJson(original, BidBean.class);
            updateAdById(bidBean.getAds().get(0).getId(), 0);
            return bidBean;
        }
        return null;
    }

    /**
     * 查询保底广告
     */
    public final String queryBidCache(int type) {
        String original = null;
        if (database != null) {
            // Picks today's highest-priced row of this type with flag 1, using the same
            // in-selection ordering as cacheAD. Returns null when no row qualifies or the query
            // fails.
            try (Cursor cursor = database.query(
                    "ad_cache",
                    null,
                    "type = ? AND create_at > ? order by price desc",
                    new String[]{String.valueOf(type), String.valueOf(todayStartMillis())},
                    null, null, null)) {
                original = readBidOriginal(cursor);
            } catch (Exception e) {
                Timber.e(e);
            }

        }
        if (original != null) {
            Timber.hiddenInPrint().d("获取保底缓存成功：" + original);
        }
        return original;
    }

    /**
     * Walks the cursor in its given order and returns original from the first row whose flag is 1.
     * Returns null when no row qualifies or a column is missing. The caller owns the cursor and
     * closes it.
     */
    public final String readBidOriginal(Cursor cursor) {
        try {
            while (cursor.moveToNext()) {
                int bid = cursor.getInt(cursor.getColumnIndexOrThrow("bid"));
                if (bid == 1) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("original"));
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }


    /**
     * 缓存事件，计数超过 20 时删除
     */
    @Override
    public void cacheEvent(String d, String e, String u) {
        if (database != null) {
            try {
                // 先尝试使用 UPDATE 更新
                String updateSql = "UPDATE ad_event SET c = c + 1 WHERE d=? AND e=? AND u=?";
                // Upsert keyed by (d, e, u): the first call inserts c = 0, and each later call
                // adds 1. Example: call 22 raises c to 21, which passes the > 20 check and deletes
                // the row, so call 23 starts again at 0.
                SQLiteStatement updateStatement = database.compileStatement(updateSql);
                updateStatement.bindString(1, d);
                updateStatement.bindString(2, e);
                updateStatement.bindString(3, u);

                int rowsUpdated = updateStatement.executeUpdateDelete();
                updateStatement.close();

                // 如果更新失败（没有匹配的记录），则插入新记录
                if (rowsUpdated <= 0) {
                    ContentValues values = new ContentValues();
                    values.put("d", d);
                    values.put("e", e);
                    values.put("u", u);
                    values.put("c", 0);
                    database.insert("ad_event", null, values);
                } else {
                    // 如果更新成功，检查更新后的计数是否超过20
                    try (Cursor cursor = database.query(
                            "ad_event",
                            new String[]{"c"},
                            "d=? AND e=? AND u=?",
                            new String[]{d, e, u},
                            null, null, null)) {

                        // The count is read after the increment, so the row is deleted on the
                        // update that takes c from 20 to 21.
                        if (cursor.moveToFirst()) {
                            int count = cursor.getInt(cursor.getColumnIndexOrThrow("c"));
                            if (count > 20) {
                                // 计数大于20，删除该记录
                                database.delete("ad_event", "d=? AND e=? AND u=?",
                                        new String[]{d, e, u});
                            }
                        }
                    }
                }
            } catch (Exception exc) {
                Timber.e(exc);
            }
        }
    }

    /**
     * 缓存 track 记录，计数超过 20 时删除
     */
    @Override
    public void cacheTrack(String u, String t) {
        if (database != null) {
            try {
                // 先尝试使用 UPDATE 更新
                String updateSql = "UPDATE ad_track SET c = c + 1 WHERE u=?AND t=?";
                // Same counting scheme as cacheEvent, keyed by (u, t): insert at 0, add 1 on each
                // later call, delete once c exceeds 20.
                SQLiteStatement updateStatement = database.compileStatement(updateSql);
                updateStatement.bindString(1, u);
                updateStatement.bindString(2, t);

                int rowsUpdated = updateStatement.executeUpdateDelete();
                updateStatement.close();
                if (rowsUpdated > 0) {
                    // The count comes from the first row whose u matches, whatever its t. The
                    // delete then removes only the (u, t) row.
                    try (Cursor cursor = database.query(
                            "ad_track",
                            new String[]{"c"},
                            "u=?",
                            new String[]{u},
                            null, null, null)) {
                        if (cursor.moveToFirst()) {
                            int count = cursor.getInt(cursor.getColumnIndexOrThrow("c"));
                            if (count > 20) {
                                database.delete("ad_track", "u=? AND t = ?",
                                        new String[]{u, t});
                            }
                        }
                    }
                } else {
                    // 如果更新失败（没有匹配的记录），则插入新记录
                    ContentValues values = new ContentValues();
                    values.put("u", u);
                    values.put("t", t);
                    values.put("c", 0);
                    database.insert("ad_track", null, values);
                }
            } catch (Exception exc) {
                Timber.e(exc);
            }
        }
    }


    /**
     * 返回所有事件
     */
    @Override
    public List<EventModel> selectAllEvent() {
        if (database != null) {
            // Returns every event row with a non-null u, least-counted first. The list is empty
            // when no row exists, and the result is null when database is null or the read fails.
            try (Cursor cursor = database.query(
                    "ad_event",
                    null,
                    "u is not null",
                    null,
                    null, null, "c asc")) {
                List<EventModel> eventModels = new ArrayList<>();

                while (cursor.moveToNext()) {
                    EventModel model = new EventModel();
                    model.setD(cursor.getString(
                            cursor.getColumnIndexOrThrow("d")));
                    model.setE(cursor.getString(
                            cursor.getColumnIndexOrThrow("e")));
                    model.setU(cursor.getString(
                            cursor.getColumnIndexOrThrow("u")));
                    model.setC(cursor.getInt(
                            cursor.getColumnIndexOrThrow("c")));
                    eventModels.add(model);
                }
                return eventModels;
            } catch (Exception e) {
                Timber.e(e);
            }

        }
        return null;
    }


    @Override
    public List<String> selectAllTrack(String t) {
        if (database != null) {
            // Only the u values for the given t are returned, least-counted first. The result is
            // null when database is null or the read fails.
            try (Cursor cursor = database.query(
                    "ad_track",
                    null,
                    "u is not null AND t = ?",
                    new String[]{t},
                    null, null, "c asc")) {
                List<String> trackModels = new ArrayList<>();

                while (cursor.moveToNext()) {
                    String u = cursor.getString(
                            cursor.getColumnIndexOrThrow("u"));
                    trackModels.add(u);
                }
                return trackModels;
            } catch (Exception e) {
                Timber.e(e);
            }

        }
        return null;
    }

    @Override
    public void write(DownModel downModel) {
        try {
            if (database != null) {
                ContentValues values = new ContentValues();
                values.put("id", downModel.getId());
                values.put("path", downModel.getPath());
                values.put("url", downModel.getUrl());
                // Sizes are stored as decimal strings to match the text columns, and selectUrl and
                // selectAll parse them back with Long.parseLong.
                values.put("downSize", String.valueOf(downModel.getDownSize()));
                values.put("totalSize", String.valueOf(downModel.getTotalSize()));
                values.put("state", downModel.getState());
                values.put("percent", downModel.getPercent());
                // replace inserts a new row or overwrites the row with the same primary key id.
                // SQLite table names are case-insensitive, so DownLoad is the download table.
                database.replace("DownLoad", null, values);
            }
        } catch (Exception e) {
            Timber.e(e);

        }
    }

    @Override
    public DownModel selectUrl(String url) {
        if (database != null) {
            try (Cursor cursor = database.query(
                    "download",
                    null,
                    "url = ?",
                    new String[]{url},
                    null, null, null)) {
                DownModel downModel = null;
                // Only the first row with this url is read; null is returned when none matches.
                if (cursor.moveToNext()) {
                    downModel = new DownModel();
                    // id is read as text and parsed. A non-numeric value throws
                    // NumberFormatException, which the catch turns into a null return.
                    downModel.setId(Integer.parseInt(cursor.getString(
                            cursor.getColumnIndexOrThrow("id"))));
                    downModel.setUrl(url);
                    downModel.setPath(cursor.getString(
                            cursor.getColumnIndexOrThrow("path")));
                    downModel.setDownSize(Long.parseLong(cursor.getString(
                            cursor.getColumnIndexOrThrow("downSize"))));
                    downModel.setTotalSize(Long.parseLong(cursor.getString(
                            cursor.getColumnIndexOrThrow("totalSize"))));
                    downModel.setState(cursor.getInt(
                            cursor.getColumnIndexOrThrow("state")));
                    downModel.setPercent(cursor.getInt(
                            cursor.getColumnIndexOrThrow("percent")));
                }
                return downModel;
            } catch (Exception e) {
                Timber.e(e);
            }

        }
        return null;
    }


    @Override
    public List<DownModel> selectAll() {
        if (database != null) {
            // Returns rows that have a path, highest id first. A parse error on any row makes the
            // whole call return null instead of a partial list.
            try (Cursor cursor = database.query(
                    "download",
                    null,
                    "path is not null",
                    null,
                    null, null, "id desc")) {
                List<DownModel> downListConfigModels = new ArrayList<>();
                DownModel downModel;
                while (cursor.moveToNext()) {
                    downModel = new DownModel();
                    int id = Integer.parseInt(cursor.getString(
                            cursor.getColumnIndexOrThrow("id")));
                    downModel.setId(id);
                    downModel.setUrl(cursor.getString(
                            cursor.getColumnIndexOrThrow("url")));
                    downModel.setPath(cursor.getString(
                            cursor.getColumnIndexOrThrow("path")));
                    downModel.setDownSize(Long.parseLong(cursor.getString(
                            cursor.getColumnIndexOrThrow("downSize"))));
                    downModel.setTotalSize(Long.parseLong(cursor.getString(
                            cursor.getColumnIndexOrThrow("totalSize"))));
                    downModel.setState(cursor.getInt(
                            cursor.getColumnIndexOrThrow("state")));
                    downModel.setPercent(cursor.getInt(
                            cursor.getColumnIndexOrThrow("percent")));
                    downListConfigModels.add(downModel);
                }

                return downListConfigModels;
            } catch (Exception e) {
                Timber.e(e);
            }

        }
        return null;
    }

    @Override
    public void delete(String path) {
        try {
            if (database != null) {
                String whereClause = "path = ?";
                String[] whereArgs = {path};
                // Deletes every download row whose path matches exactly.
                database.delete("download", whereClause, whereArgs);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }


}
