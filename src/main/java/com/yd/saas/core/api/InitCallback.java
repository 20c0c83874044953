/*
 * Result of SDK start-up: success, or failure carrying a StarsAdError.
 */
package com.yd.saas.core.api;

import com.yd.saas.core.bean.StarsAdError;

public interface InitCallback {
    void onSuccess();

    void onFail(StarsAdError error);
}
