/*
 * Parcelable wrapper that carries a String-to-Integer eCPM map across a Bundle, as used by the
 * bidding receiver's result.
 */
package com.yd.saas.sa.bidding;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PriceMapParcelable implements Parcelable {

    /**
     * Reads in the same order writeToParcel writes: a count, then one key and one value per entry.
     * Example: {"x":5} is read back as count 1, then "x", then 5. Any change to the write order
     * must be mirrored here.
     */
    public PriceMapParcelable(Parcel source) {
        int size = source.readInt();
        ecpmMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            // readValue pairs with writeValue, so an entry whose Integer was null comes back as
            // null.
            Integer val = (Integer) source.readValue(Integer.class.getClassLoader());
            ecpmMap.put(key, val);
        }
    }

    public PriceMapParcelable(Map<String, Integer> ecpmMap) {
        this.ecpmMap = ecpmMap;
    }

    public Map<String, Integer> ecpmMap;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ecpmMap.size());
        for (Map.Entry<String, Integer> entry : ecpmMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    /**
     * Android uses this creator to rebuild instances when the Bundle is unparceled.
     */
    public static final Parcelable.Creator<PriceMapParcelable> CREATOR = new Parcelable.Creator<PriceMapParcelable>() {
        @Override
        public PriceMapParcelable createFromParcel(Parcel source) {
            return new PriceMapParcelable(source);
        }

        @Override
        public PriceMapParcelable[] newArray(int size) {
            return new PriceMapParcelable[size];
        }
    };
}
