package com.yd.saas.core.util;

/** The bid response that the SDK parses: the server's, as it came. */
public class MockUtil {

    public static String getMock(String response) {
        return response;
    }
}
