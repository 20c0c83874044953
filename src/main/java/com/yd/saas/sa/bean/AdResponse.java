package com.yd.saas.sa.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class AdResponse implements Parcelable {
    public static final Creator<AdResponse> CREATOR = new Creator() {
        public AdResponse createFromParcel(Parcel parcel) {
            return new AdResponse(parcel);
        }

        public AdResponse[] newArray(int i) {
            return new AdResponse[i];
        }
    };
    /**
     * The map is written entry by entry, each AdItem as a parcelable value.
     */
    public HashMap<Integer, AdItem> itemsById = new HashMap();
    public ArrayList<AdGroup> groups = new ArrayList();
    public double ecpm = 0.0d;

    /**
     * The map must be read first because writeToParcel writes it before the groups and the ecpm.
     */
    public AdResponse(Parcel parcel) {
        this.itemsById = parcel.readHashMap(AdItem.class.getClassLoader());
        this.groups = parcel.createTypedArrayList(AdGroup.CREATOR);
        this.ecpm = parcel.readDouble();
    }

    public AdResponse() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeMap(this.itemsById);
        parcel.writeTypedList(this.groups);
        parcel.writeDouble(this.ecpm);
    }
}
