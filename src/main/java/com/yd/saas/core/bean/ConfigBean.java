/*
 * Gson model of the SDK config response: app-wide settings (media id, app list, log settings) and
 * a list of per-slot settings. Fields take their JSON names, and absent keys leave null objects
 * and lists, zero numbers and false flags. Slot settings can travel through Intents as a JSON
 * string parcel, and LogConfig has setters so its values can be changed after parsing.
 */
package com.yd.saas.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * The config data of /sdk_config/v3/config, read by Gson (field names are the JSON names).
 */
public class ConfigBean {
    private AppConfigBean appConfig;
    /**
     * Null, not empty, when the response has no slotConfig key.
     */
    private List<SlotConfigBean> slotConfig;

    public AppConfigBean getAppConfig() {
        return appConfig;
    }

    public List<SlotConfigBean> getSlotConfig() {
        return slotConfig;
    }

    public static class AppConfigBean {
        /**
         * 0 when the key is absent.
         */
        private long mediaId;
        /**
         * Null when absent.
         */
        private List<String> appList;
        private LogConfig logConfig;

        public long getMediaId() {
            return mediaId;
        }

        public List<String> getAppList() {
            return appList;
        }

        public LogConfig getLogConfig() {
            return logConfig;
        }
    }

    /**
     * Static nested class used elsewhere as ConfigBean.LogConfig (StarsCoreSdk.setLogConfig); its
     * setters allow changing values after parsing.
     */
    public static class LogConfig {
        private boolean debugLog;
        private boolean uploadNow;
        private int cacheLogSize;

        public boolean isDebugLog() {
            return debugLog;
        }

        public void setDebugLog(boolean debugLog) {
            this.debugLog = debugLog;
        }

        public boolean isUploadNow() {
            return uploadNow;
        }

        public int getCacheLogSize() {
            return cacheLogSize;
        }

        public void setUploadNow(boolean uploadNow) {
            this.uploadNow = uploadNow;
        }

        public void setCacheLogSize(int cacheLogSize) {
            this.cacheLogSize = cacheLogSize;
        }
    }

    /**
     * One slot's settings. It goes into Intents as its own JSON.
     */
    public static class SlotConfigBean implements Parcelable {
        /**
         * A long, matching the type of AdSlot's slot id.
         */
        private long slotId;
        private boolean debugLog;
        private int chargeType;
        /**
         * Null when absent; the getter returns this array itself, so changes made through it
         * change the bean.
         */
        private int[] templateStyles;
        /**
         * videoSound and fullScreenClick are ints here, while the bid response's interaction
         * settings hold them as booleans.
         */
        private int videoSound;
        private int countdown;
        private int closeCountdown;
        private int shakeSensitivity;
        private int rotateSensitivity;
        private int minSlideDistance;
        private int fullScreenClick;

        public long getSlotId() {
            return slotId;
        }

        public boolean isDebugLog() {
            return debugLog;
        }

        public int getChargeType() {
            return chargeType;
        }

        public int[] getTemplateStyles() {
            return templateStyles;
        }

        public int getVideoSound() {
            return videoSound;
        }

        public int getCountdown() {
            return countdown;
        }

        public int getCloseCountdown() {
            return closeCountdown;
        }

        public int getShakeSensitivity() {
            return shakeSensitivity;
        }

        public int getRotateSensitivity() {
            return rotateSensitivity;
        }

        public int getMinSlideDistance() {
            return minSlideDistance;
        }

        public int getFullScreenClick() {
            return fullScreenClick;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole slot config travels as one Gson JSON string; flags are ignored.
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<SlotConfigBean> CREATOR = new Creator<SlotConfigBean>() {
            @Override
            public SlotConfigBean createFromParcel(Parcel in) {
                // Reads the string back with Gson into a new SlotConfigBean.
                return new Gson().fromJson(in.readString(), SlotConfigBean.class);
            }

            @Override
            public SlotConfigBean[] newArray(int size) {
                return new SlotConfigBean[size];
            }
        };
    }
}
