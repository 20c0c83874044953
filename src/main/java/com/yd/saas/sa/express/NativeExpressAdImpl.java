/*
 * Base for native express (template) ads, with adType NATIV. Lifecycle and supplier dispatch come
 * from AdSupplierManager. It adds the host container, the express size and close handling. On
 * close it dispatches an event and then notifies the public listener. destroy empties the
 * container after the parent teardown.
 */
package com.yd.saas.sa.express;

import android.app.Activity;
import android.view.ViewGroup;

import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.api.SAAdNativeExpress;
import com.yd.saas.sa.ensure.AdSupplierManager;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.bean.AdType;

/**
 * @Description: 模板实现基类
 */
public class NativeExpressAdImpl extends AdSupplierManager implements NativeExpressEvent {

    public SAAdNativeExpress.SANativeExpressListener listener;
    public ViewGroup container;
    /**
     * Width defaults to 600 until it is set. getExpressWidth returns it and ExpressSizeLogTask
     * logs it.
     */
    public int expressWidth = 600;
    public int expressHeight = 0;

    @Override
    public ViewGroup getContainer() { return container; }

    @Override
    public void didClose(AdItem adItem) {
        dispatchEvent("aDidClosed", adItem);
        if (listener != null) { listener.onAdClose(); }
    }

    public NativeExpressAdImpl(Activity activity, String slotId) {
        super(activity, slotId);
        adType=AdType.NATIV;
    }

    @Override
    public int getExpressWidth() { return expressWidth; }


    /**
     * Parent teardown runs first. A Throwable from clearing the container is logged rather than
     * thrown.
     */
    @Override
    public void destroy() {
        super.destroy();
        try {
            if (container!=null) { container.removeAllViews(); }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * Dispatches the codes in this fixed order. A Throwable from any dispatch skips the remaining
     * codes and is logged.
     */
    @Override
    public void reportEvents() {
        try {
            dispatchEvent("a1",this);
            dispatchEvent("a2",this);
            dispatchEvent("a3",this);
            dispatchEvent("a4",this);
            dispatchEvent("a6",this);
            dispatchEvent("a0",this);
            dispatchEvent("a5",this);
            dispatchEvent("a7",this);
            dispatchEvent("a8",this);
        } catch (Throwable e) {
            Timber.e(e);
        }
    }
}
