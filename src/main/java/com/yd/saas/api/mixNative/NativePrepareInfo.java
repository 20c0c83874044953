/*
 * Carries the Activity for preparing a native ad; it stays null until setActivity is called.
 */
package com.yd.saas.api.mixNative;

import android.app.Activity;

public class NativePrepareInfo {
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
