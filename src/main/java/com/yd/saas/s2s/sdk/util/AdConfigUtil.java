/*
 * Maps an ad's click value to a type code through TypeUtil, recording the bean's value in cbr.
 */
package com.yd.saas.s2s.sdk.util;

import android.content.Context;

import com.yd.saas.s2s.sdk.helper.AdInfoPoJo;
import com.yd.saas.util.TypeUtil;

public class AdConfigUtil {


    public static int getType(Context context, AdInfoPoJo adConfig) {
        // Missing input yields 1; cbr is set to "empty" only if the config exists.
        if (context == null || null == adConfig) {
            if (null != adConfig) adConfig.cbr = "empty";
            return 1;
        }
        TypeUtil.TypeBean type = TypeUtil.getType(context, adConfig.click_value);
        adConfig.cbr = type.getValue();
        return type.getType();
    }



}
