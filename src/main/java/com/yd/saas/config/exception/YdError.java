package com.yd.saas.config.exception;

import com.yd.saas.core.bean.StarsAdError;

/** An ad error as the Yd surface reports it: the SA layer's error code and message. */
public class YdError {
    private final String code;
    private final String msg;

    public YdError(StarsAdError error) {
        this.code = error.getCode();
        this.msg = error.getMsg();
    }

    @Override
    public String toString() {
        return "YdError{code=" + code + ", msg=" + msg + "}";
    }
}
