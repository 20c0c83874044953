/*
 * An ad slot entry that is ordered by priority and passed between components as a Parcelable. It
 * can be filled from a Source, from a Parcel, or left empty. The Parcel constructor reads its nine
 * fields in the same order writeToParcel writes them, so the two must change together. Source
 * supplies the copied values through static getters and fixed defaults.
 */
package com.yd.saas.sa.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AdItem implements Comparable, Parcelable {
    public static final Creator<AdItem> CREATOR = new Creator() {
        public AdItem createFromParcel(Parcel parcel) {
            return new AdItem(parcel);
        }

        public AdItem[] newArray(int i) {
            return new AdItem[i];
        }
    };
    public String title;
    public String desc;
    public String posId;
    public int type;
    public int status;
    public int priority;
    /**
     * Starts at -1 until set. BannerLoader sets it to 3 on a repeated banner load.
     */
    public int index = -1;
    public String extra;
    /**
     * The loaders parse this with Long.parseLong for their statistics records, so it must hold a
     * decimal long.
     */
    public String slotId;

    /**
     * Copies values from a Source. Status and index start at
     * -1 and priority at 1, whatever the source holds.
     */
    public AdItem(Source source) {
        this.slotId = Source.getSlotId(source);
        this.title = Source.getTitle(source);
        this.desc = Source.getDesc(source);
        this.posId = Source.getPosId(source);
        this.type = Source.getType(source);
        this.status = Source.defaultFlag(source);
        this.extra = Source.getExtra(source);
        this.priority = Source.defaultWeight(source);
        this.index = Source.defaultIndex(source);
    }

    public AdItem(Parcel parcel) {
        this.slotId = parcel.readString();
        this.title = parcel.readString();
        this.desc = parcel.readString();
        this.posId = parcel.readString();
        this.type = parcel.readInt();
        this.status = parcel.readInt();
        this.extra = parcel.readString();
        this.priority = parcel.readInt();
        this.index = parcel.readInt();
    }

    public AdItem() {
    }

    /**
     * Orders items ascending by priority: priority 1 against 3 gives -1, 3 against 1 gives 1, and
     * equal priorities give 0. The argument must be an AdItem, or the cast throws
     * ClassCastException.
     */
    public int compareTo(Object obj) {
        AdItem other = (AdItem) obj;
        if (this.priority < other.priority) {
            return -1;
        }
        return this.priority == other.priority ? 0 : 1;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match AdItem(Parcel): slotId, title, desc, posId, type, status, extra,
     * priority, index.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.slotId);
        parcel.writeString(this.title);
        parcel.writeString(this.desc);
        parcel.writeString(this.posId);
        parcel.writeInt(this.type);
        parcel.writeInt(this.status);
        parcel.writeString(this.extra);
        parcel.writeInt(this.priority);
        parcel.writeInt(this.index);
    }

    /**
     * Returns an empty string, so logging an item shows none of its fields.
     */
    public String toString() {
        return "";
    }

    /**
     * Input holder for the AdItem constructor. posId and extra default to empty strings and
     * type to -1.
     */
    public static class Source {
        public String slotId;
        public String title;
        public String desc;
        public String posId = "";
        public int type = -1;
        public String extra = "";

        public static String getSlotId(Source source) {
            return source.slotId;
        }

        public static String getTitle(Source source) {
            return source.title;
        }

        public static String getDesc(Source source) {
            return source.desc;
        }

        public static String getPosId(Source source) {
            return source.posId;
        }

        public static int getType(Source source) {
            return source.type;
        }

        public static int defaultFlag(Source source) {
            return -1;
        }

        public static String getExtra(Source source) {
            return source.extra;
        }

        public static int defaultWeight(Source source) {
            return 1;
        }

        public static int defaultIndex(Source source) {
            return -1;
        }
    }
}
