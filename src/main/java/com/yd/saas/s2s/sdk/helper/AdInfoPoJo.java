package com.yd.saas.s2s.sdk.helper;

/**
 * An ad's click target (click_value) and the result of classifying it (cbr).
 */
public class AdInfoPoJo {
    public String click_value;
    public String cbr;
}
