/*
 * Singleton that reads each device field from DeviceInfoImpl on every call and keeps no copy of
 * its own, so the values follow whatever DeviceInfoImpl returns at that moment.
 */
package com.yd.saas.sa.stu.appinfo;

import com.yd.saas.core.util.DeviceInfoImpl;

/**
 * The device facts that event reports carry, in the names StatisticsImpl reads.
 */
public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getBrand() {
        return DeviceInfoImpl.getInstance().getBrand();
    }

    public String getModel() {
        return DeviceInfoImpl.getInstance().getModel();
    }

    public String getOsVersion() {
        return DeviceInfoImpl.getInstance().getOsv();
    }

    public int getDeviceType() {
        return DeviceInfoImpl.getInstance().getDevice_type();
    }

    /**
     * The OAID is read from getM2r of DeviceInfoImpl.
     */
    public String getOaid() {
        return DeviceInfoImpl.getInstance().getM2r();
    }
}
