/*
 * When fired, asks the owning AdLoader to load its ad.
 */
package com.yd.saas.sa.ensure;

import com.yd.saas.sa.base.BaseEnsureListener;

public class LoadEnsureListener implements BaseEnsureListener {

    public final AdLoader owner;

    public LoadEnsureListener(AdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void ensure() {
        owner.loadAd();
    }
}
