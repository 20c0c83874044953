/*
 * Decides what happens once supplier responses are in: sorts the manager's received suppliers,
 * picks the first as current, and asks the manager to load it only while the host activity is
 * alive. Otherwise it records an error on the manager and calls notifyFailed. All state lives on
 * the shared AdSupplierManager.
 */
package com.yd.saas.sa.ensure;

import android.app.Activity;

import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.base.BaseEnsureListener;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.util.SdkUtils;

import java.util.ArrayList;
import java.util.Collections;

public class SupplierEnsureListener implements BaseEnsureListener {
    public final AdSupplierManager manager;

    public SupplierEnsureListener(AdSupplierManager manager) {
        this.manager = manager;
    }

    @Override
    public void ensure() {
        try {
            // Sorting uses AdItem's natural ordering; a failure is only logged, so the unsorted
            // list is still used.
            Collections.sort(manager.receivedSuppliers);
        } catch (Throwable e) {
            Timber.e(e, "receivedSuppliers:");
        }
        try {
            ArrayList<AdItem> suppliers = manager.receivedSuppliers;
            if (suppliers != null && !suppliers.isEmpty()) {
                // the first supplier after sorting is the one to request
                manager.currentSupplier = manager.receivedSuppliers.get(0);
                Activity activity = manager.getActivity();
                // A null activity counts as destroyed, so no load is attempted.
                boolean destroyed = activity == null;
                if (!destroyed) {
                    try {
                        // If this check throws, destroyed stays false and loading proceeds.
                        destroyed = activity.isDestroyed() || activity.isFinishing();
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                if (!destroyed) {
                    manager.loadSupplier();
                    return;
                }
                try {
                    SdkUtils.logDebug(manager.tag
                            + "\u5f53\u524dactivity\u5df2\u88ab\u9500\u6bc1\uff0c\u4e0d\u518d\u8bf7\u6c42\u5e7f\u544a",
                            new Object[0]);
                    SdkUtils.logError(manager.adError = StarsAdError.parseErr("9913"), "isActivityDestroyed:");
                    manager.notifyFailed();
                } catch (Throwable e) {
                    Timber.e(e, "isActivityDestroyed:");
                }
            } else {
                SdkUtils.logDebug(manager.tag + "\u5e7f\u544a\u4fe1\u606f\u4e3a\u7a7a", new Object[0]);
                // An error set earlier is kept rather than overwritten by the empty-list code.
                if (manager.adError == null) {
                    SdkUtils.logError(manager.adError = StarsAdError.parseErr("9905"),
                            "None AD: ad is empty, callback failed");
                }
                manager.notifyFailed();
            }
        } catch (Throwable e) {
            // Any unexpected failure, including one thrown from loadSupplier, is reported as error
            // 9906.
            Timber.e(e, "selectSdkSupplier:");
            manager.adError = StarsAdError.parseErr("9906");
            manager.notifyFailed();
        }
    }
}
