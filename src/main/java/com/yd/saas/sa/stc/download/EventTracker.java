package com.yd.saas.sa.stc.download;

import android.net.Uri;
import android.text.TextUtils;

import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.db.impl.EventModel;
import com.yd.saas.open.logging.StarsLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the event URLs a bid carries (win, lose, impression, click, video and deeplink progress,
 * download and install) with GET, adding the event's values as query parameters. A URL that
 * cannot be sent is kept in the event table under (key, event) and sent again by
 * resendCachedEvents.
 */
public class EventTracker {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Picked anew for each loaded ad and sent in the User-Agent of its event requests.
     */
    public static volatile int versionIndex;

    public static void randomizeVersionIndex() {
        versionIndex = new Random().nextInt(10);
    }

    public static void reportWin(String key, List<String> urls, String price) {
        report(key, "WIN", urls, "price", price);
    }

    public static void reportLose(String key, List<String> urls, String reason, String price) {
        report(key, "LOSE", urls, "reason", reason, "price", price);
    }

    public static void reportImpression(String key, List<String> urls, String price) {
        report(key, "IMPRESSION", urls, "price", price);
    }

    /**
     * type: 0 tap, 1 slide, 2 shake, 5 rotate, 6 erase.
     */
    public static void reportClick(String key, List<String> urls, float downX, float downY, float upX, float upY, int type) {
        report(key, "CLICK", urls, "down_x", String.valueOf(downX), "down_y", String.valueOf(downY),
                "up_x", String.valueOf(upX), "up_y", String.valueOf(upY), "click_type", String.valueOf(type));
    }

    public static void reportEvents(String key, String event, List<String> urls) {
        report(key, event, urls);
    }

    public static void reportEventsWithTimestamp(String key, String event, List<String> urls) {
        report(key, event, urls, "ts", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * params are name, value pairs; a null value is left out.
     */
    public static void report(final String key, final String event, List<String> urls, String... params) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    builder.appendQueryParameter(params[i], params[i + 1]);
                }
            }
            final String target = builder.build().toString();
            executor.execute(() -> {
                if (!send(target)) {
                    DataHelperFactory.getInstance().cacheEvent(key == null ? "" : key, event, target);
                }
            });
        }
    }

    /**
     * Sends every kept event URL once more; one that now goes through is dropped from the table.
     */
    public static void resendCachedEvents() {
        executor.execute(() -> {
            List<EventModel> events = DataHelperFactory.getInstance().selectAllEvent();
            if (events == null) {
                return;
            }
            for (EventModel model : events) {
                if (send(model.getU())) {
                    DataHelperFactory.getInstance().delectEvent(model.getU());
                } else {
                    DataHelperFactory.getInstance().cacheEvent(model.getD(), model.getE(), model.getU());
                }
            }
        });
    }

    public static boolean send(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "StarsSDK/1.3.02 (Android; " + versionIndex + ")");
            int code = conn.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            StarsLog.hiddenInPrint().d("event report fail:" + url);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
