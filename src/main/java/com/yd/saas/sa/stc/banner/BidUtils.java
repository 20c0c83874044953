package com.yd.saas.sa.stc.banner;

/**
 * The bid checks, called under this name too: one class (AdUtils) does the work.
 */
public class BidUtils extends AdUtils {
}
