package com.yd.saas.sa.stc.bridge;

import android.content.Intent;

/**
 * What the headless PlayerFragment hands on to the express view that attached it last.
 */
public interface AdPlayerBridge {

    /**
     * The landing page opened with request code 2599 has returned.
     */
    default void onLandingResult(int resultCode, Intent data) {
    }
}
