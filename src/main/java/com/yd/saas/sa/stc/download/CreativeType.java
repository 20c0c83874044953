package com.yd.saas.sa.stc.download;

/**
 * Template styles in the order of their codes 1..8 (code 8 is the text banner).
 */
public enum CreativeType {
    TTBI, TIBT, TFI, BI, LIRT, LTRI, GROUP, TEXT;

    /**
     * Null for a code outside 1..8.
     */
    public static CreativeType fromCode(int code) {
        CreativeType[] types = values();
        return code >= 1 && code <= types.length ? types[code - 1] : null;
    }
}
