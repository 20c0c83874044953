/*
 * Builds tracking reports from ad events, device data and stored rows, then hands them to
 * TrackingReporter either as GET parameter maps or as POST JSON bodies. Every public method does
 * nothing unless LogUtils.isCalledFromSdk() returns true. The two sendBuriedData overloads build a
 * report from their arguments, and trackDetectEvent reports three detection flags. trackEvent and
 * trackPostEvent replay rows read from DataHelperFactory, selected with "g" for GET URLs and "p"
 * for POST bodies. Failures are swallowed or logged as warnings, except in trackDetectEvent.
 */
package com.yd.saas.core.statistics;

import android.text.TextUtils;

import com.yd.saas.core.CoreConstant;
import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.api.StatisticsInterface;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.stu.appinfo.DeviceInfo;
import com.yd.saas.sa.stu.appinfo.LogUtils;
import com.yd.saas.sa.stu.tracking.TrackingReporter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsImpl implements StatisticsInterface {

    private StatisticsImpl() {
    }

    /**
     * Holder idiom: the JVM creates the instance when Holder is first initialised, normally
     * through getInstance, and class initialisation is thread-safe, so no locking is needed.
     */
    public static class Holder {
        public static final StatisticsImpl instance = new StatisticsImpl();
    }

    public static StatisticsImpl getInstance() {
        return StatisticsImpl.Holder.instance;
    }


    /**
     * 自动上报数据
     */
    @Override
    public void sendBuriedData(String ctype, BuriedDataBuilder buriedDataBuilder) {
        // Any exception while building the map, including one from a null buriedDataBuilder, is
        // caught and dropped, so the event is simply not reported.
        if (LogUtils.isCalledFromSdk()) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("uuid", buriedDataBuilder.getUuid());
                params.put("media_id", String.valueOf(buriedDataBuilder.getMediaId()));
                params.put("slot_id", String.valueOf(buriedDataBuilder.getSlotId()));
                // Seconds, not milliseconds: integer division truncates, so 12345678 ms becomes
                // "12345".
                params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
                // click
                if (buriedDataBuilder.getClickX() != null && buriedDataBuilder.getClickY() != null) {
                    params.put("click_x", String.valueOf(buriedDataBuilder.getClickX()));
                    params.put("click_y", String.valueOf(buriedDataBuilder.getClickY()));
                    params.put("click_url", LogUtils.simplifyUrl(buriedDataBuilder.getUrl()));
                }
                if (!TextUtils.isEmpty(buriedDataBuilder.getDeeplink())) {
                    params.put("deeplink_url", LogUtils.simplifyUrl(buriedDataBuilder.getDeeplink()));
                }
                if (!TextUtils.isEmpty(buriedDataBuilder.getDownloadUrl())) {
                    params.put("download_url", LogUtils.simplifyUrl(buriedDataBuilder.getDownloadUrl()));
                }

                TrackingReporter.getInstance().trackGet(ctype, params);
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * 事件上报（POST）
     *
     * @param id       事件id
     * @param type     事件类型
     * @param slotId   广告位ID
     * @param winPrice 实付金额
     * @param channel  流量渠道
     */
    @Override
    public void sendBuriedData(String id, String type, String slotId, float winPrice, String channel) {
        if (LogUtils.isCalledFromSdk()) {
            try {
                // The body holds the app id, an events array with exactly one event, and a device
                // object; trackPost receives it whole.
                JSONObject rootJson = new JSONObject();
                rootJson.put("appId", CoreConstant.APP_ID);

                JSONArray events = new JSONArray();
                JSONObject event = new JSONObject();
                event.put("id", id);               // 事件id
                event.put("type", type);
                // Stored as a long number of seconds, whereas the GET path sends ts as a string.
                event.put("timestamp", System.currentTimeMillis() / 1000);         // 上报时间: 秒
                event.put("winPrice", winPrice);            // 实付金额
                event.put("slotId", slotId);              // 广告位id
                event.put("channel", channel);             // 流量渠道
                events.put(event);
                rootJson.put("events", events);

                JSONObject device = new JSONObject();
                device.put("brand", DeviceInfo.getInstance().getBrand());            // 手机品牌
                device.put("model", DeviceInfo.getInstance().getModel());            // 手机型号
                device.put("os", 2);                                                 // 2: android
                device.put("osv", DeviceInfo.getInstance().getOsVersion());          // 操作系统版本
                device.put("deviceType", DeviceInfo.getInstance().getDeviceType());

                // deviceId and deviceIdType are sent together or not at all; a null or empty OAID
                // leaves both out of the device object.
                String oaid = DeviceInfo.getInstance().getOaid();
                if (!TextUtils.isEmpty(oaid)) {
                    device.put("deviceId", oaid);
                    device.put("deviceIdType", 4);  // 4:OAID
                }
                rootJson.put("device", device);

                TrackingReporter.getInstance().trackPost(rootJson);
            } catch (Exception ignore) {

            }
        }
    }


    /**
     * 埋点检测事件 上报
     */
    @Override
    public void trackDetectEvent(final boolean[] detectFlags) {
        // There is no try/catch here: detectFlags must be non-null with at least three elements,
        // or the exception reaches the caller. Each flag is sent as 1 for true and 0 for false.
        if (LogUtils.isCalledFromSdk()) {
            final TrackingReporter reporter = TrackingReporter.getInstance();
            HashMap<String, Object> params = new HashMap<>();
            // StarsCoreSdk must already hold a context, since its package name is read directly.
            params.put("pkg", StarsCoreSdk.getInstance().getContext().getPackageName());
            params.put("soc", detectFlags[0] ? 1 : 0);
            params.put("sot", detectFlags[1] ? 1 : 0);
            params.put("sote", detectFlags[2] ? 1 : 0);


            reporter.trackGet("detect_event_action", params);
        }
    }

    /**
     * GET url上报
     */
    @Override
    public void trackEvent() {
        if (LogUtils.isCalledFromSdk()) {
            try {
                // Each stored GET row is handed to TrackingReporter.executor as its own
                // TrackUrlTask; the returned futures are ignored, so this method does not wait for
                // any send.
                List<String> data = DataHelperFactory.getInstance().selectAllTrack("g");
                if (!data.isEmpty()) {
                    for (String msg : data) {
                        TrackingReporter.executor.submit(new TrackingReporter.TrackUrlTask(msg));
                    }
                }
            } catch (Throwable t) {
                // Catches Throwable rather than only Exception, so even errors from the database
                // read or the submit end as a warning log instead of propagating.
                Timber.w(t);
            }
        }
    }

    /**
     * post 推送
     */
    @Override
    public void trackPostEvent() {
        if (LogUtils.isCalledFromSdk()) {
            TrackingReporter reporter = TrackingReporter.getInstance();
            try {
                // Rows are parsed and posted one at a time inside a single try, so a row that is
                // not valid JSON throws JSONException and skips every row after it, while rows
                // before it have already been passed to trackPost.
                List<String> data = DataHelperFactory.getInstance().selectAllTrack("p");
                if (!data.isEmpty()) {
                    for (String msg : data) {
                        reporter.trackPost(new JSONObject(msg));
                    }
                }
            } catch (Throwable t) {
                Timber.w(t);
            }
        }
    }
}
