/*
 * On ensure, reports success for the owner's ad item and then shows it, unless autoShow is set and
 * the item index is not 3.
 */
package com.yd.saas.sa.ensure;

import com.yd.saas.sa.base.BaseEnsureListener;
import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.util.SdkUtils;

public class ShowEnsureListener implements BaseEnsureListener {

    public final AdLoader owner;

    public ShowEnsureListener(AdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void ensure() {
        BaseEvent baseEvent = owner.baseListener;
        AdItem adItem = owner.adItem;
        // With no listener it only logs under the slot id; nothing is reported or shown.
        if (baseEvent == null) {
            SdkUtils.logWithFormat(adItem.slotId, owner.logTag + "baseListener is null");
            return;
        }
        baseEvent.aDidSucceed(adItem);
        if (!owner.autoShow || owner.adItem.index == 3) {
            owner.show();
        }
    }
}
