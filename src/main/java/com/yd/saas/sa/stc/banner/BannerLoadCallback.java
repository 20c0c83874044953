/*
 * Receives the creative download result for one BannerAdImpl and turns it into a valid ad. On
 * success, or on an accepted failure, it marks the ad valid. It then either rebuilds the attached
 * BannerView in place with the new bid, which is the refresh path, or reports the ad to the load
 * listener. A failed download is still accepted with render type 1000, unless the slot's template
 * style list is non-empty and lacks style 8, in which case the load fails with 23005.
 */
package com.yd.saas.sa.stc.banner;

import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.EventTracker;

public class BannerLoadCallback implements CreativeDownloader.ResultCallback {

    public final BannerAdImpl owner;
    public final StarsAdManage.StarsBannerListener listener;

    public BannerLoadCallback(BannerAdImpl owner, StarsAdManage.StarsBannerListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onResult(int renderType) {
        StarsLog.i(owner.slotId, "banner ad load success");
        // 广告有效
        BannerAdImpl.setValid(owner, true);
        owner.renderType = renderType;
        EventTracker.randomizeVersionIndex();
        // An attached view means a refresh: the view is marked unrendered and rebuilt from the new
        // bid, and the listener is not told again.
        if (owner.bannerView != null && owner.bannerView.getParent() != null) {
            BannerView view = owner.bannerView;
            view.rendered = false;
            view.bid = owner.bidBean;
            view.renderType = owner.renderType;
            view.initView();
            view.invalidate();
        } else {
            listener.onBannerLoadSuccess(owner);
        }
    }

    @Override
    public void onFailure() {
        // A failed download uses render type 1000, the text layout.
        owner.renderType = 1000;
        // A null or empty style list accepts the fallback. For example, styles {8} or no styles
        // are accepted, while {3} fails.
        if (owner.slotConfig.getTemplateStyles() != null && owner.slotConfig.getTemplateStyles().length > 0) {
            boolean isPic = false;
            for (int i : owner.slotConfig.getTemplateStyles()) {
                if (i == 8) {
                    isPic = true;
                    break;
                }
            }
            if (!isPic) {
                // 素材下载失败
                StarsLog.w(owner.slotId, "banner ad download fail");
                // notifyLoadError restarts the refresh timer instead when the view is attached.
                owner.notifyLoadError("23005", owner.activity.getString(ResourcesUtils.getStringId(owner.activity, "saas_s_download_error")));
                return;
            }
        }
        StarsLog.i(owner.slotId, "banner ad load success");
        // 广告有效
        BannerAdImpl.setValid(owner, true);
        EventTracker.randomizeVersionIndex();
        if (owner.bannerView != null && owner.bannerView.getParent() != null) {
            BannerView view = owner.bannerView;
            view.rendered = false;
            view.bid = owner.bidBean;
            view.renderType = owner.renderType;
            view.initView();
            view.invalidate();
        } else {
            listener.onBannerLoadSuccess(owner);
        }
    }

}
