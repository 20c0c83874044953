/*
 * Passes a native express ad's lifecycle calls to a NativeExpressAdImpl. The container and the
 * requested express size are written into the delegate's fields for its own use, and eCPM is read
 * back from the delegate.
 */
package com.yd.saas.sa.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.api.SAAdNativeExpress;
import com.yd.saas.sa.express.ExpressSizeLogTask;
import com.yd.saas.sa.express.NativeExpressAdImpl;

public class NativeExpressAd implements SAAdNativeExpress {

    public final NativeExpressAdImpl delegate;

    public NativeExpressAd(Activity activity, String gdtAdSlotId) {
        delegate = new NativeExpressAdImpl(activity,gdtAdSlotId);
    }

    @Override
    public void load() {
        delegate.load();
    }

    @Override
    public void setADListener(SANativeExpressListener listener) {
        delegate.listener = listener;
        // The same listener fills both delegate listener fields.
        delegate.adListener = listener;
    }

    @Override
    public void setAdContainer(ViewGroup container) {
        delegate.container = container;
        try {
            // ExpressSizeLogTask is posted to the container so it runs later on the UI thread
            // instead of inside this call. A null container or a posting error is caught and
            // logged, and delegate.container stays as assigned.
            container.post(new ExpressSizeLogTask(delegate));
        }catch (Throwable throwable){
            Timber.e(throwable);
        }
    }

    @Override
    public void setExpressViewSize(int width, int height) {
        // Width and height are only stored here; the delegate reads them when it needs them.
        delegate.expressWidth = width;
        delegate.expressHeight = height;
    }

    @Override
    public void show() {
        delegate.show();
    }

    @Override
    public int getECPM() {
        return delegate.ecpm;
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void doBiding(boolean isSuccess, int ecpm) {
        delegate.doBiding(isSuccess, ecpm);
    }

}
