package com.yd.saas.sa.bean;

/**
 * Ad kinds; LoaderFactory picks the loader by ordinal, so the order is fixed.
 */
public enum AdType {
    SPLASH,
    BANNER,
    INTR,
    NATIV,
    REWARD,
    /**
     * Holds ordinal 5, which has no loader.
     */
    RESERVED,
    RENDER
}
