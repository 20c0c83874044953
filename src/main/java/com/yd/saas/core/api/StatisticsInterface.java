/*
 * Statistics reporting: buried-data reports built from a BuriedDataBuilder or from separate bid
 * fields, plus detect and plain tracking events.
 */
package com.yd.saas.core.api;

import com.yd.saas.core.bean.BuriedDataBuilder;

public interface StatisticsInterface {
    void sendBuriedData(String ctype, BuriedDataBuilder buriedDataBuilder);

    void sendBuriedData(String id, String type, String slotId, float winPrice, String channel);

    void trackDetectEvent(boolean[] detectFlags);

    void trackEvent();

    void trackPostEvent();
}
