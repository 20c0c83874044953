package com.yd.saas.sa.bean;

/**
 * One supplier of a slot in the third-party config: its app id, app key, platform (type) and
 * slot id.
 */
public class ClickTrack {
    public String appId;
    public String appKey;
    public int type;
    public String slotId;
}
