/*
 * Keeps one process-wide map from reqId to an ad's rendered View, created through the holder-class
 * idiom on the first getInstance call. The plugin adds and removes entries and the platform view
 * reads them; a second add under a reqId replaces the earlier view.
 */
package com.yd.mediatom;

import android.view.View;

import java.util.HashMap;

public class MediatomViewTempUtil {

    private final HashMap<String, View> adViewMap = new HashMap<>();


    public static final class Holder {
        private static final MediatomViewTempUtil INSTANCE = new MediatomViewTempUtil();

        private Holder() {
        }
    }

    private MediatomViewTempUtil() {
    }

    public static MediatomViewTempUtil getInstance() {
        return Holder.INSTANCE;
    }

    public void addAdView(String reqID, View view) {
        adViewMap.put(reqID, view);
    }

    public View getAdView(String reqID) {
        return adViewMap.get(reqID);
    }

    public void removeAdView(String reqID) {
        adViewMap.remove(reqID);
    }
}
