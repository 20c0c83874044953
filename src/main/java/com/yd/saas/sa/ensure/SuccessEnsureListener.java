/*
 * On ensure, reports the owner's ad item as succeeded to its listener and never calls show.
 */
package com.yd.saas.sa.ensure;

import com.yd.saas.sa.base.BaseEnsureListener;
import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.util.SdkUtils;

public class SuccessEnsureListener implements BaseEnsureListener {
    public final AdLoader owner;

    public SuccessEnsureListener(AdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void ensure() {
        BaseEvent baseEvent = owner.baseListener;
        AdItem adItem = owner.adItem;
        // A null listener is logged with the item's slot id and the report is skipped.
        if (baseEvent == null) {
            SdkUtils.logWithFormat(adItem.slotId, owner.logTag + "baseListener is null");
            return;
        }
        baseEvent.aDidSucceed(adItem);
    }
}
