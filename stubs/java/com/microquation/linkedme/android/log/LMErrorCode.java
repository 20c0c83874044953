// Stand-in for LinkedME's error code (an outside SDK): the members the app calls.
package com.microquation.linkedme.android.log;

public class LMErrorCode {
    public static final int ERR_NO_PRIVACY = -118;
    private final int errorCode;
    private final String message;

    public LMErrorCode(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
