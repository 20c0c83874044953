/*
 * A process-wide singleton that reads device and app facts on demand from Build, the telephony
 * service and the SDK's context. Context-based lookups turn a missing context or a lookup error
 * into a default (1 for device type, "" for the strings) instead of an exception. Nothing is
 * cached except the important app list, which is only stored.
 */
package com.yd.saas.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.yd.saas.core.StarsCoreSdk;

/**
 * Device and app facts that requests carry. m0r and m1r are the IMEIs of slots 0 and 1, m2r the
 * OAID; each is "" when the device does not give it.
 */
public class DeviceInfoImpl {

    private static final DeviceInfoImpl INSTANCE = new DeviceInfoImpl();

    private String[] importantAppList;

    public static DeviceInfoImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 2 = Android.
     */
    public int getOs() {
        return 2;
    }

    public String getOsv() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 1 = phone, 2 = tablet.
     */
    public int getDevice_type() {
        Context context = StarsCoreSdk.getInstance().getContext();
        // A screen size class of large or larger counts as a tablet; with no context yet, the
        // answer is phone.
        if (context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 2;
        }
        return 1;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getM0r() {
        return imei(0);
    }

    public String getM1r() {
        return imei(1);
    }

    /**
     * No OAID provider is bundled, so there is none to give.
     */
    public String getM2r() {
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String imei(int slot) {
        // Catches Throwable because a missing permission, a platform without getImei(int) or a
        // null context all throw here, and each of these becomes "".
        try {
            Context context = StarsCoreSdk.getInstance().getContext();
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getImei(slot);
            return imei != null ? imei : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public String getPackageName() {
        Context context = StarsCoreSdk.getInstance().getContext();
        return context != null ? context.getPackageName() : "";
    }

    public String getAppVersion() {
        // A null context or an unknown package throws here and yields "".
        try {
            Context context = StarsCoreSdk.getInstance().getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    public void setImportantAppList(String[] importantAppList) {
        this.importantAppList = importantAppList;
    }
}
