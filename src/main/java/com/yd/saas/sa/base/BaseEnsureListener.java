package com.yd.saas.sa.base;

/**
 * A step to run, directly or posted to the main thread (SdkUtils.runOnMainThread).
 */
public interface BaseEnsureListener {
    void ensure();
}
