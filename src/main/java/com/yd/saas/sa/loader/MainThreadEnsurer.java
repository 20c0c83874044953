/*
 * Logs a forced switch to the main thread and then calls the listener's ensure callback. Anything
 * thrown by the callback is caught and logged.
 */
package com.yd.saas.sa.loader;

import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.base.BaseEnsureListener;
import com.yd.saas.sa.util.SdkUtils;

/**
 * 强制切换到主线程后执行回调
 */
public class MainThreadEnsurer implements Runnable {
    public final BaseEnsureListener listener;

    public MainThreadEnsurer(BaseEnsureListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            ConfigBean.LogConfig logConfig = SdkUtils.logConfig;
            // The line is written to file only when SdkUtils.logConfig is set and reports debug
            // logging. A null config just disables file writing.
            Timber.isWriteFile(logConfig != null && logConfig.isDebugLog()).i("[switchMainThread] force to main thread");
            listener.ensure();
        } catch (Throwable e) {
            Timber.e(e);
        }
    }
}
