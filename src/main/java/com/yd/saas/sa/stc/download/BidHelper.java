package com.yd.saas.sa.stc.download;

import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.sa.stc.banner.AdUtils;

import java.util.List;

/**
 * Readings of a bid that several ad kinds share.
 */
public class BidHelper {

    /**
     * The key event reports and kept events are filed under: the first ad's id, "" when there is
     * none.
     */
    public static String getDspType(BidBean bidBean) {
        return AdUtils.hasAds(bidBean) && bidBean.getAds().get(0).getId() != null ? bidBean.getAds().get(0).getId() : "";
    }

    /**
     * Whether a shown ad starts its 3 s exposure timer: when it has impression URLs to report.
     */
    public static boolean isFcEnabled(BidBean bidBean) {
        return AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getImpUrls());
    }

    /**
     * Whether a click reaches the ad listener: for an ad the bid holds.
     */
    public static boolean isRta(BidBean bidBean) {
        return AdUtils.hasAds(bidBean);
    }

    /**
     * True lets every click reach the listener; false only the first. The slot config has no
     * setting for it, so only the first click is told.
     */
    public static boolean isLimit(ConfigBean.SlotConfigBean slotConfig) {
        return false;
    }

    /**
     * A video ad shows its first image as the cover: the other images are dropped.
     */
    public static void replaceVideoCoverImage(BidBean bidBean) {
        if (AdUtils.hasVideo(bidBean) && AdUtils.hasImages(bidBean)) {
            List<BidBean.AdsBean.CreativeBean.AdmBean.ImgBean> imgs = bidBean.getAds().get(0).getCreative().getAdm().getImgs();
            if (imgs.size() > 1) {
                imgs.subList(1, imgs.size()).clear();
            }
        }
    }
}
