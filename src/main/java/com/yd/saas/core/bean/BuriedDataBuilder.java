/*
 * Holds the data of one statistics report: the media id, slot id and request uuid fixed at
 * construction, plus an optional click position, URL and download URL added by chainable setters.
 */
package com.yd.saas.core.bean;

/**
 * The data of one statistics report (StatisticsImpl.sendBuriedData).
 */
public class BuriedDataBuilder {
    private final long mediaId;
    private final long slotId;
    private final String uuid;
    /**
     * Boxed Float, so null means no click position was set.
     */
    private Float clickX;
    private Float clickY;
    private String url;
    private String deeplink;
    private String downloadUrl;

    public BuriedDataBuilder(long mediaId, long slotId, String uuid) {
        this.mediaId = mediaId;
        this.slotId = slotId;
        this.uuid = uuid;
    }

    /**
     * Stores x and y boxed, together with the URL; e.g. setClickPosition(12.5f, 40f, url) makes
     * getClickX return 12.5.
     */
    public BuriedDataBuilder setClickPosition(float x, float y, String url) {
        this.clickX = x;
        this.clickY = y;
        this.url = url;
        return this;
    }

    public BuriedDataBuilder setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public long getMediaId() {
        return mediaId;
    }

    public long getSlotId() {
        return slotId;
    }

    public String getUuid() {
        return uuid;
    }

    public Float getClickX() {
        return clickX;
    }

    public Float getClickY() {
        return clickY;
    }

    public String getUrl() {
        return url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
