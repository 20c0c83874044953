package com.yd.saas.sa.bean;

/**
 * Plain holder of a click target's title, url, type and slot id.
 */
public class ClickTrack {
    public String title;
    public String url;
    public int type;
    public String slotId;
}
