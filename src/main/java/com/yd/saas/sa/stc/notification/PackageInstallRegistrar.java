/*
 * Wraps a receiver for package-installed broadcasts, registered at runtime, and forwards each
 * broadcast to a callback. register does nothing while a receiver is held. unregister clears the
 * receiver so that register can run again.
 */
package com.yd.saas.sa.stc.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PackageInstallRegistrar {
    public final Context context;
    public BroadcastReceiver receiver;

    public interface PackageAddedCallback {
        void onPackageAdded();
    }

    public PackageInstallRegistrar(Context context) {
        this.context = context;
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void register(PackageAddedCallback callback) {
        if (receiver != null) {
            return; // Already registered
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    // Fires for every installed package, because the package name in the intent is
                    // not checked.
                    callback.onPackageAdded();
                }
            }
        };

        context.registerReceiver(receiver, filter);
    }
}
