/*
 * Immutable SDK start-up settings: app id, app secret, privacy config and a log switch. They are
 * filled through the nested Builder and copied into final fields by the private constructor when
 * build() runs, so a built config never changes even if its builder is used again.
 */
package com.yd.saas.core.bean;

import com.yd.saas.core.api.PrivacyConfig;

public class StarsAdsConfig {
    private final int appId;
    private final String appSecret;
    private final PrivacyConfig config;
    private final boolean logEnabled;

    private StarsAdsConfig(Builder builder) {
        this.appId = builder.appId;
        this.appSecret = builder.appSecret;
        this.config = builder.privacyConfig;
        this.logEnabled = builder.logEnabled;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public PrivacyConfig getConfig() {
        return config;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Each setter stores its value and returns the same builder for chaining; anything left unset
     * keeps the Java default (0, null or false).
     */
    public static class Builder {
        private int appId;
        private String appSecret;
        private PrivacyConfig privacyConfig;
        private boolean logEnabled;

        public Builder appId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder privacyConfig(PrivacyConfig privacyConfig) {
            this.privacyConfig = privacyConfig;
            return this;
        }

        public Builder logEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public StarsAdsConfig build() {
            return new StarsAdsConfig(this);
        }
    }
}
