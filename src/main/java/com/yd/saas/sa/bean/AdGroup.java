/*
 * Parcelable holder for a group of AdItems, together with the group's ids, price, rank, count and
 * name. The Parcel constructor reads the fields in exactly the order writeToParcel writes them:
 * name, ids, price, rank, count, items.
 */
package com.yd.saas.sa.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AdGroup implements Parcelable {

    /**
     * Android rebuilds groups through this creator, which calls the Parcel constructor.
     */
    public static final Creator<AdGroup> CREATOR = new Creator() {
        public AdGroup createFromParcel(Parcel parcel) {
            return new AdGroup(parcel);
        }

        public AdGroup[] newArray(int i) {
            return new AdGroup[i];
        }
    };
    public ArrayList<AdItem> items = new ArrayList();
    public ArrayList<Integer> ids = new ArrayList();
    public double price = 0.0d;
    public int rank = 0;
    public int count = 0;
    public String name = "";

    public AdGroup(Parcel parcel) {
        this.name = parcel.readString();
        this.ids = new ArrayList();
        // The Integer class loader lets readList restore the boxed ids.
        parcel.readList(this.ids, Integer.class.getClassLoader());
        this.price = parcel.readDouble();
        this.rank = parcel.readInt();
        this.count = parcel.readInt();
        // Items are read back through AdItem.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.items = parcel.createTypedArrayList(AdItem.CREATOR);
    }

    public AdGroup() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeList(this.ids);
        parcel.writeDouble(this.price);
        parcel.writeInt(this.rank);
        parcel.writeInt(this.count);
        parcel.writeTypedList(this.items);
    }

}
