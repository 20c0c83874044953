// Stand-in for LinkedME's link properties (an outside SDK): the members the app calls.
package com.microquation.linkedme.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class LinkProperties implements Parcelable {
    private String stage = "";
    private String channel = "";
    private String feature = "";
    private final ArrayList<String> tags = new ArrayList<>();
    private final HashMap<String, String> controlParams = new HashMap<>();

    public LinkProperties() {
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void addTag(String tag) {
        if (tag != null) {
            tags.add(tag);
        }
    }

    public void addControlParameter(String key, String value) {
        controlParams.put(key, value);
    }

    public HashMap<String, String> getControlParams() {
        return controlParams;
    }

    @Override
    public String toString() {
        return stage + "|" + channel + "|" + feature + "|" + tags + "|" + controlParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stage);
        dest.writeString(channel);
        dest.writeString(feature);
        dest.writeStringList(tags);
        dest.writeMap(controlParams);
    }

    public static final Creator<LinkProperties> CREATOR = new Creator<LinkProperties>() {
        @Override
        public LinkProperties createFromParcel(Parcel in) {
            LinkProperties properties = new LinkProperties();
            properties.stage = in.readString();
            properties.channel = in.readString();
            properties.feature = in.readString();
            in.readStringList(properties.tags);
            in.readMap(properties.controlParams, LinkProperties.class.getClassLoader());
            return properties;
        }

        @Override
        public LinkProperties[] newArray(int size) {
            return new LinkProperties[size];
        }
    };
}
