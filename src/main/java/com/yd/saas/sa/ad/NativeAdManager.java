/*
 * Loads a native ad through the ad SDK and turns its material into an SARenderAdBean for a
 * host-supplied renderer. loadAd first runs SDK setup through SdkUtils.initAndLoadAd. When setup
 * is ready, it builds an AdSlot from the item's slot id and request id and asks the SDK's ad
 * manager to load, with this object as listener. onNativeLoadSuccess keeps the ad and attaches
 * click/show and video listeners. It then gives the media view and bean to the RenderEvent and
 * reports success with the ad's eCPM. showAd, bid results and destroy act only on an ad that has
 * loaded.
 */
package com.yd.saas.sa.ad;

import android.app.Activity;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.MaterialBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.nativeexpress.StarsNativeAd;
import com.yd.saas.sa.adbase.RenderAdBase;
import com.yd.saas.sa.bean.SARenderAdBean;
import com.yd.saas.sa.bean.BidResult;
import com.yd.saas.sa.render.RenderEvent;
import com.yd.saas.sa.util.SdkUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAdManager extends RenderAdBase implements StarsAdManage.StarsNativeListener {
    /**
     * Null until onNativeLoadSuccess stores it; showAd, destroyAd and notifyBidResult do nothing
     * while it is null.
     */
    public StarsNativeAd nativeAd;
    /**
     * The same event passed to the base class, kept here as a RenderEvent so the listeners can
     * reach its container, view, video listener and close callback.
     */
    public RenderEvent callback;
    /**
     * Copy of the base requestId taken when setup is ready; it tags the slot and the statistics
     * events for this request.
     */
    public String uuid;
    /**
     * Built in loadAd's onReady; read for its mid by the load-success statistics and by
     * NativeAdEventListener.
     */
    public AdSlot adSlot;

    public NativeAdManager(SoftReference<Activity> softReference, RenderEvent iEvent) {
        super(softReference, iEvent);
        callback = iEvent;
    }

    /**
     * Does nothing until an ad has loaded. A win reports winPrice; a loss reports the mapped
     * loss reason and the winning price. Both prices are sent as strings.
     */
    @Override
    public void notifyBidResult(boolean isWin, BidResult bidResult) {
        if (nativeAd != null) {
            if (isWin) {
                nativeAd.bidingWin(String.valueOf(bidResult.winPrice));
            } else {
                nativeAd.bidingLoss(SdkUtils.intToCode(bidResult.lossReason), String.valueOf(bidResult.lossPrice));
            }
        }
    }

    @Override
    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void loadAd() {
        // The SDK request happens only from onReady; a setup failure goes to onError, and no
        // request is made.
        SdkUtils.initAndLoadAd(this, new LoadCallback() {
            @Override
            public void onReady() {
                // uuid is set before the slot and the request so the slot, the listener and the
                // statistics events share this id.
                uuid = requestId;
                StarsAdManage adManager = SdkUtils.getAdManager();
                // parseLongValue converts the item's slot id, and the slot carries it and the uuid
                // into the SDK request.
                adSlot = new AdSlot.Builder().slotId(SdkUtils.parseLongValue(adItem)).build();
                adSlot.setUuid(uuid);
                // Passes this manager as listener, so the result arrives at onNativeLoadSuccess or
                // onNativeLoadFail.
                adManager.loadNativeAd(adSlot, getActivity(), NativeAdManager.this);
            }

            @Override
            public void onError(String code, String msg) {
                notifyError(StarsAdError.parseErr(code, msg));
            }
        });
    }

    @Override
    public void showAd() {
        if (nativeAd != null) {
            // Binds the ad into the host's container and view; calls before load are ignored.
            // callback must be non-null here.
            nativeAd.bindView(callback.getContainer(), callback.getView());
        }
    }

    @Override
    public void onNativeLoadFail(StarsAdError error) {
        // A load failure is re-parsed from the SDK error's code and message and reported through
        // the base class.
        notifyError(StarsAdError.parseErr(error.getCode(), error.getMsg()));
    }


    @Override
    public void onNativeLoadSuccess(StarsNativeAd ad) {
        // Stored first because the listeners created next read nativeAd back through this manager.
        nativeAd = ad;
        nativeAd.setNativeAdListener(new NativeAdEventListener(this));
        nativeAd.setVideoListener(new VideoEventListener(this));

        // Without a RenderEvent nothing is packaged, but success is still reported below.
        if (callback != null) {
            // posId keys the view and the bean in the RenderEvent; it stays empty when there is no
            // item.
            String posId = "";
            if (adItem != null){
                posId =  adItem.posId;
            }
            //视频才需要设置此view
            if (nativeAd.isVideo()){
                callback.putView(posId, nativeAd.getMediaView());
            }


            // Example: material with an app section and two images, but no video, title or desc,
            // gives a bean with app info and a two-entry image list, and its other fields stay
            // unset.
            MaterialBean adData = nativeAd.getAdData();
            SARenderAdBean adBean = new SARenderAdBean();
            // Each section of the material is optional, and a null section leaves its bean field
            // unset. A null creative or adm throws here and reports error 9902 alone: the partial
            // bean is not stored and no load success follows.
            try {
                if (adData.getAdApp() != null){
                    adBean.setAdApp(toAppBean(adData));
                }
                if (adData.getCreative().getAdm().getImgs() != null){
                    adBean.setImgList(toImgBeans(adData));
                }
                if (adData.getCreative().getAdm().getVideos() != null){
                    adBean.setVideoList(toVideoBeans(adData));
                }
                if (adData.getCreative().getAdm().getTitle() != null){
                    SARenderAdBean.TitleBean titleBean = new SARenderAdBean.TitleBean();
                    titleBean.setText(adData.getCreative().getAdm().getTitle().getText());
                    adBean.setTitle(titleBean);
                }
                if (adData.getCreative().getAdm().getDesc() != null){
                    SARenderAdBean.TitleBean desc = new SARenderAdBean.TitleBean();
                    desc.setText(adData.getCreative().getAdm().getDesc().getText());
                    adBean.setDesc(desc);
                }
            }catch (Exception e){
                notifyError(StarsAdError.parseErr("9902", "Data packaging analysis error"));
                return;
            }
            // The bean is stored under posId only when every present section converted without an
            // exception.
            callback.putAd(posId, adBean);
        }
        // Reported with the ad's eCPM, whether or not a RenderEvent was present.
        notifyLoadSuccess(nativeAd.getECPM());

        // Sent after success is reported; adSlot is set by now because onReady builds it before
        // the request.
        StatisticsImpl.getInstance().sendBuriedData("native_do_load_success", new BuriedDataBuilder(adSlot.getMid(), Long.parseLong(adItem.slotId), uuid));

    }


    /**
     * Copies each app field one to one. Callers must check getAdApp() for null first, as
     * onNativeLoadSuccess does.
     */
    public final SARenderAdBean.AdAppBean toAppBean(MaterialBean adData) {
        SARenderAdBean.AdAppBean adAppBean = new SARenderAdBean.AdAppBean();
        adAppBean.setAppName(adData.getAdApp().getAppName());
        adAppBean.setIconUrl(adData.getAdApp().getIconUrl());
        adAppBean.setPackageName(adData.getAdApp().getPackageName());
        adAppBean.setCommentCount(adData.getAdApp().getCommentCount());
        adAppBean.setScore(adData.getAdApp().getScore());
        adAppBean.setPackageSize(adData.getAdApp().getPackageSize());
        adAppBean.setPackageMd5(adData.getAdApp().getPackageMd5());
        adAppBean.setAppVersion(adData.getAdApp().getAppVersion());
        adAppBean.setDescUrl(adData.getAdApp().getDescUrl());
        adAppBean.setPrivacyUrl(adData.getAdApp().getPrivacyUrl());
        adAppBean.setPermissionUrl(adData.getAdApp().getPermissionUrl());
        adAppBean.setDeveloper(adData.getAdApp().getDeveloper());
        adAppBean.setAppBeiAn(adData.getAdApp().getAppBeiAn());
        adAppBean.setAppAge(adData.getAdApp().getAppAge());
        return adAppBean;
    }

    /**
     * Builds one ImgBean per image in list order, copying url, width and height; an empty list
     * gives an empty result. Creative, adm and imgs must be non-null.
     */
    public final List<SARenderAdBean.ImgBean> toImgBeans(MaterialBean adData) {
        List<SARenderAdBean.ImgBean> imgBeans = new ArrayList<>();
        for (int i = 0; i < adData.getCreative().getAdm().getImgs().size(); i++) {
            SARenderAdBean.ImgBean imgBean = new SARenderAdBean.ImgBean();
            imgBean.setUrl(adData.getCreative().getAdm().getImgs().get(i).getUrl());
            imgBean.setWidth(adData.getCreative().getAdm().getImgs().get(i).getWidth());
            imgBean.setHeight(adData.getCreative().getAdm().getImgs().get(i).getHeight());
            imgBeans.add(imgBean);
        }
        return imgBeans;
    }

    /**
     * Works like toImgBeans for videos and also copies duration; for example, three videos give
     * three VideoBeans in the same order.
     */
    public final List<SARenderAdBean.VideoBean> toVideoBeans(MaterialBean adData) {
        List<SARenderAdBean.VideoBean> videoBeans = new ArrayList<>();

        for (int i = 0; i < adData.getCreative().getAdm().getVideos().size(); i++) {
            SARenderAdBean.VideoBean videoBean = new SARenderAdBean.VideoBean();
            videoBean.setUrl(adData.getCreative().getAdm().getVideos().get(i).getUrl());
            videoBean.setDuration(adData.getCreative().getAdm().getVideos().get(i).getDuration());
            videoBean.setWidth(adData.getCreative().getAdm().getVideos().get(i).getWidth());
            videoBean.setHeight(adData.getCreative().getAdm().getVideos().get(i).getHeight());
            videoBeans.add(videoBean);
        }
        return videoBeans;
    }
}
