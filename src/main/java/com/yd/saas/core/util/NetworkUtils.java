/*
 * Answers whether a network is connected by asking ConnectivityManager through the SDK's stored
 * context.
 */
package com.yd.saas.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yd.saas.core.StarsCoreSdk;

public class NetworkUtils {

    /**
     * Whether the SDK's context sees a connected network; false before init.
     */
    public static boolean isNetworkAvailable() {
        try {
            Context context = StarsCoreSdk.getInstance().getContext();
            if (context == null) {
                return false;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service or no active network both count as offline.
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
