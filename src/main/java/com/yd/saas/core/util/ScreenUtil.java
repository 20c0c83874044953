/*
 * Reads the screen width and converts pixels to dp using the system display metrics.
 */
package com.yd.saas.core.util;

import android.content.res.Resources;

public class ScreenUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int px2dip(int px) {
        // Rounds to the nearest value: 100px at density 3 gives 33.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
