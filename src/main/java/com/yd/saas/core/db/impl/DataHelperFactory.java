package com.yd.saas.core.db.impl;

import android.content.Context;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.sa.stu.cache.AdCacheHelper;

/**
 * Gives the one AdCacheHelper, opened on the SDK's context once StarsCoreSdk.init has set it, and
 * opened anew when init is called with another context.
 */
public class DataHelperFactory {

    private static Context openedWith;

    public static synchronized IDataHelper getInstance() {
        Context context = StarsCoreSdk.getInstance().getContext();
        if (AdCacheHelper.instance == null || (context != null && context != openedWith)) {
            if (AdCacheHelper.instance != null) {
                AdCacheHelper.instance.close();
            }
            AdCacheHelper.instance = new AdCacheHelper();
            if (context != null) {
                AdCacheHelper.instance.init();
                openedWith = context;
            }
        }
        return AdCacheHelper.instance;
    }
}
