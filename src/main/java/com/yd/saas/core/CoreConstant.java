package com.yd.saas.core;

/**
 * Values of the running app that the SDK layers share: set by StarsCoreSdk.init (app id, secret)
 * and by the config responses (media id).
 */
public class CoreConstant {
    public static String APP_ID;
    public static String APP_SECRET;
    public static long MEDIA_ID;
}
