/*
 * Converts dp to pixels and reads the screen and status bar sizes.
 */
package com.yd.saas.core.util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {

    public static int dip2px(float dp) {
        // Uses the system display density and adds 0.5 before truncating, which rounds; for
        // example, 10dp at density 2.75 gives 28 pixels.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
