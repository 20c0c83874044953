/*
 * Runnable that logs the express view width and height of a NativeExpressAdImpl. It reads them
 * when run, not when constructed.
 */
package com.yd.saas.sa.express;

import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.util.SdkUtils;

/**
 * Logs the express view size taken from the ad container.
 */
public class ExpressSizeLogTask implements Runnable{

    public final NativeExpressAdImpl ad;

    public ExpressSizeLogTask(NativeExpressAdImpl ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        String msg = "set expressViewWidth as adContainer Width= " + ad.expressWidth + " Height= " + ad.expressHeight;
        ConfigBean.LogConfig logConfig = SdkUtils.logConfig;
        // The log is also written to file only when a log config exists and has debug logging on.
        Timber.isWriteFile(logConfig != null && logConfig.isDebugLog()).d(msg, new Object[0]);
    }
}
