/*
 * Fixed version name and code of the SDK; StarsCoreSdk reports the name from getCurrentSDKVersion.
 */
package com.yd.saas.core.bean;

public class SDKInfo {
    private final String versionName;
    private final int versionCode;

    public SDKInfo(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
