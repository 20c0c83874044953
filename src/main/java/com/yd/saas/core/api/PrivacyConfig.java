package com.yd.saas.core.api;

/**
 * What the host app allows the SDK to read. Override to change a default: by default the SDK may
 * read the installed app list itself and no list is handed in.
 */
public abstract class PrivacyConfig {

    public boolean isCanUseAppList() {
        return true;
    }

    public String[] getAppList() {
        return null;
    }
}
