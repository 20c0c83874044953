/*
 * Error value handed to ad listeners, with a text code and a message. parseErr(code) fills in a
 * fixed message for a few known codes, while parseErr(code, msg) and the constructors take the
 * message as given.
 */
package com.yd.saas.core.bean;

/**
 * An error code and message handed to listeners; the code is kept as text.
 */
public class StarsAdError {
    private final String code;
    private final String msg;
    private Throwable exception;

    public StarsAdError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public StarsAdError(int code, String msg) {
        // The int code is stored as its decimal text, e.g. 9905 becomes "9905".
        this(String.valueOf(code), msg);
    }

    public static StarsAdError parseErr(String code) {
        return new StarsAdError(code, messageOf(code));
    }

    public static StarsAdError parseErr(String code, String msg) {
        return new StarsAdError(code, msg);
    }

    private static String messageOf(String code) {
        // A null code throws NullPointerException here; any code not listed, e.g. "1234", gives
        // "unknown error".
        switch (code) {
            case "9902":
                return "Data packaging analysis error";
            case "9905":
                return "None AD: ad is empty";
            case "9906":
                return "select sdk supplier error";
            case "9913":
                return "activity is destroyed";
            default:
                return "unknown error";
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        // E.g. parseErr("9905") prints as StarsAdError{code=9905, msg=None AD: ad is empty}.
        return "StarsAdError{code=" + code + ", msg=" + msg + "}";
    }
}
