/*
 * Forwards the SDK's native express callbacks to the owning NativeLoader. Show, close and click
 * first send a statistics record from the owner's adSlot, the item's slotId parsed as a long, and
 * the request id. A show then reports the loaded ad's eCPM, a close tells the event listener, and
 * a click goes to the owner.
 */
package com.yd.saas.sa.ad;

import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.nativeexpress.StarsNativeExpressAd;

public class NativeExpressListener implements StarsNativeExpressAd.NativeExpressAdListener {
    public final NativeLoader owner;

    public NativeExpressListener(NativeLoader nativeLoader) {
        this.owner = nativeLoader;
    }

    @Override
    public void onNativeExpressAdShow() {
        StatisticsImpl.getInstance().sendBuriedData("native_express_do_show_callback",
                new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId),
                        owner.requestId));
        // The eCPM is read from owner.nativeAd, which holds the most recently loaded ad.
        owner.notifyShow(owner.nativeAd.getECPM());
    }

    @Override
    public void onNativeExpressAdShowError(StarsAdError adError) {
        // Only the SDK's message is kept, under the fixed code 9904.
        owner.notifyError(StarsAdError.parseErr("9904", adError.getMsg()));
    }

    @Override
    public void onNativeExpressAdClose() {
        StatisticsImpl.getInstance().sendBuriedData("native_express_do_close_callback",
                new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId),
                        owner.requestId));
        if (owner.listener != null) {
            owner.listener.didClose(owner.adItem);
        }
    }

    @Override
    public void onNativeExpressAdClick() {
        StatisticsImpl.getInstance().sendBuriedData("native_express_do_click_callback",
                new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId),
                        owner.requestId));
        owner.notifyClick();
    }
}
