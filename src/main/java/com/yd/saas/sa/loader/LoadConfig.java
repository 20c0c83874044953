/*
 * Holds an enabled flag and three string settings, defaulting to false and empty, shared through
 * Holder.INSTANCE.
 */
package com.yd.saas.sa.loader;

public class LoadConfig {
    public boolean enabled = false;
    public String token = "";
    public String appId = "";
    public String appKey = "";

    public static class Holder {
        public static final LoadConfig INSTANCE = new LoadConfig();
    }
}
