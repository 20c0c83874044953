/*
 * Loads and shows a reward video ad for one slot. The constructor checks SDK init and calls
 * loadAd, which posts a bid request. When the request fails, the body cannot be parsed or the bid
 * is not valid, it falls back to an ad cached in the local store under type 6, and with no cached
 * ad it reports a failure code. handleBid starts the red-packet icon download and the creative
 * image download, whose callbacks fill in videoType, valid, videoCached and redPacketDownloaded on
 * this object. showAd requires valid, starts RewardActivity with the bid and these flags, and
 * relays the activity's local broadcast events to the RewardAdListener until onAdClose calls
 * destroy().
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.yd.saas.core.CoreConstant;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.http.impl.HttpClientFactory;
import com.yd.saas.core.http.impl.IHttpClient;
import com.yd.saas.core.http.impl.TextResponseHandler;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.core.util.MockUtil;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.api.reward.StarsRewardVideoAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.ResourceType;
import com.yd.saas.sa.stc.download.TimeCounter;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Reward video ad for one slot. One instance covers one load and show cycle, and destroy() clears
 * its state. The public fields are read and written by RewardLoadCallback and
 * RedPacketIconCallback.
 */
public class RewardVideoAdImpl implements StarsRewardVideoAd {
    public BidBean bidBean;
    public ConfigBean.SlotConfigBean slotConfig;
    public BroadcastReceiver receiver;
    public String adId, dspType;
    public RewardAdListener rewardAdListener;
    public Activity activity;
    /**
     * Set true by RewardLoadCallback after the images download. It gates showAd and isValid, and
     * destroy() clears it.
     */
    public boolean valid = false;
    public String uuid, redPacketIconUrl;
    public long mediaId, slotId;
    /**
     * videoCached is set only when the video file already existed at load time.
     * redPacketDownloaded becomes true when the icon was already cached or when its download
     * succeeded.
     */
    public boolean videoCached = false, redPacketDownloaded = false;
    public CreativeDownloader.SimpleCallback loadCallback;
    /**
     * destroy() nulls these together with loadCallback.
     */
    public CreativeDownloader.FileDownloadCallback cacheCallback, redPacketCallback;
    public StarsAdManage.StarsRewardVideoListener listener;
    /**
     * 0 for an image-only ad, 1 when the video file is cached, and 2 while it is still downloading
     * or after its download failed. It is passed to RewardActivity as an extra.
     */
    public int videoType;

    /**
     * Without SDK init the load fails at once with code 10000 and no state is set, so isValid
     * stays false.
     */
    public RewardVideoAdImpl(final AdSlot slot, final Activity activity, final StarsAdManage.StarsRewardVideoListener listener) {
        if (StarsAdsSDK.isInit()) {
            loadAd(slot, activity, listener);
        } else {
            listener.onRewardVideoLoadFail(new StarsAdError("10000", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_init_error"))));
        }
    }

    public final void loadAd(final AdSlot slot, final Activity activity, final StarsAdManage.StarsRewardVideoListener listener) {
        try {
            slotId = slot.getSlotId();
            StarsLog.i(slotId, "reward video do load");
            // The media id from CoreConstant overwrites whatever the slot held. The slot's uuid is
            // kept unless it is empty, in which case a random one is made and written back, so the
            // bid request and the buried data carry the same uuid.
            slot.setMid(CoreConstant.MEDIA_ID);
            mediaId = slot.getMid();
            uuid = slot.getUuid();
            if (TextUtils.isEmpty(slot.getUuid())) {
                uuid = UUID.randomUUID().toString();
            }
            slot.setUuid(uuid);
            this.activity = activity;
            this.listener = listener;
            StatisticsImpl.getInstance().sendBuriedData("reward_video_do_load_action", new BuriedDataBuilder(mediaId, slotId, uuid));
            TimeCounter.getInstance().reset();
            StarsLog.i(slotId, "start ad request mid:%d,slotId:%d", mediaId, slotId);
            IHttpClient sender = HttpClientFactory.getAsyncClient();
            sender.addBidHeader();
            ArrayList<ConfigBean.SlotConfigBean> slotConfigs = new ArrayList<>();
            JSONObject bidBody = sender.builderBidRequest(slot, SdkInitializer.slotConfigs, slotConfigs);
            // A null body is reported as a slot id error (22001). Otherwise element 0 of
            // slotConfigs is read without a size check, so builderBidRequest must have added an
            // entry.
            if (bidBody == null) {
                StarsLog.w(slotId, "广告位ID错误,请检查参数后重试");
                listener.onRewardVideoLoadFail(new StarsAdError("22001", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_slot_id_error"))));
                return;
            }
            slotConfig = slotConfigs.get(0);
            // The bid endpoint carries the media id as a query parameter; for example, mediaId 42
            // gives the path /bid?mid=42.
            String adUrl = new URL("https", "rtb.example", "/bid?mid=" + mediaId).toString();
            sender.post(adUrl, bidBody.toString(), true, new TextResponseHandler() {
                @Override
                public void onFailure(Throwable e) {
                    // A failed request falls back to a previously cached ad of type 6. The network
                    // error 22002 is reported only when none is stored.
                    bidBean = DataHelperFactory.getInstance().getCacheAD(6);
                    if (bidBean != null) {
                        handleBid(RewardVideoAdImpl.this, listener);
                        return;
                    }
                    StarsLog.w(slotId, e, "reward video ad request fail");
                    listener.onRewardVideoLoadFail(new StarsAdError("22002", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_network_error"))));
                }

                @Override
                public void onSuccess(String response) {
                    String mock = MockUtil.getMock(response);
                    try {
                        // An empty body parses to null and is taken as a parse failure.
                        bidBean = Objects.requireNonNull(new Gson().fromJson(mock, BidBean.class));
                    } catch (Exception e) {
                        bidBean = DataHelperFactory.getInstance().getCacheAD(6);
                        if (bidBean != null) {
                            handleBid(RewardVideoAdImpl.this, listener);
                            return;
                        }
                        StarsLog.hiddenInPrint().e("reward video ad analysis fail,reward video ad response:" + mock);
                        listener.onRewardVideoLoadFail(new StarsAdError("22006", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_data_analysis_error"))));
                        return;
                    }
                    if (AdUtils.isValidBid(bidBean)) {
                        // A valid bid: the raw response is passed to cacheAD, and the
                        // bean it returns goes to handleBid.
                        bidBean = DataHelperFactory.getInstance().cacheAD(mock, 6);
                        handleBid(RewardVideoAdImpl.this, listener);
                        return;
                    }
                    // The code is read before bidBean is overwritten by the cache lookup, because
                    // a cache hit replaces the bean and a miss leaves it null.
                    int code = bidBean.getCode();
                    bidBean = DataHelperFactory.getInstance().getCacheAD(6);
                    if (bidBean != null) {
                        handleBid(RewardVideoAdImpl.this, listener);
                        return;
                    }
                    // Code 0 with no usable ad is treated as a malformed response (22006). Any
                    // other code becomes the error code itself; for example, a response with code
                    // 204 and no ads fails with code 204 when nothing is cached.
                    if (code == 0) {
                        StarsLog.hiddenInPrint().e("ad no important data, ad response:" + mock);
                        listener.onRewardVideoLoadFail(new StarsAdError("22006", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_data_analysis_error"))));
                        return;
                    }
                    StarsLog.w(slotId, "no ad fail");
                    listener.onRewardVideoLoadFail(new StarsAdError(code, activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_ad_error"))));
                }
            });
        } catch (Throwable e) {
            // Catches synchronous failures in loadAd, such as an error while building the request,
            // and reports them as 22009.
            StarsLog.e(e, "reward video ad load fail");
            listener.onRewardVideoLoadFail(new StarsAdError("22009", "unknow ad load error"));
        }
    }

    /**
     * Runs with ad.bidBean already set, from a fresh response or the cache, and reads only the
     * first ad, so bidBean must hold at least one. The adId taken here is the key later used to
     * update or delete the stored ad.
     */
    public static void handleBid(RewardVideoAdImpl ad, StarsAdManage.StarsRewardVideoListener listener) {
        ad.adId = ad.bidBean.getAds().get(0).getId();
        ad.dspType = BidHelper.getDspType(ad.bidBean);
        if (AdUtils.hasRedPacketRain(ad.bidBean)) {
            ad.redPacketIconUrl = ad.bidBean.getAds().get(0).getInteraction().getRedPacketRainIcon();
        }
        // An icon already in the RED_PACKET cache needs no download. Otherwise it is saved under
        // cacheDir with the MD5 digest of its URL as the file name.
        if (!TextUtils.isEmpty(ad.redPacketIconUrl)) {
            if (ResourceFileCache.getInstance().readCachedBytes(ad.redPacketIconUrl, ResourceType.RED_PACKET) != null) {
                ad.redPacketDownloaded = true;
            } else {
                ResourceFileCache cache = ResourceFileCache.getInstance();
                File iconFile = new File(cache.cacheDir, cache.digestHex(ad.redPacketIconUrl, "MD5"));
                ad.redPacketCallback = new RedPacketIconCallback(ad);
                CreativeDownloader.SingletonHolder.INSTANCE.downloadFile(ad.redPacketIconUrl, iconFile, ad.redPacketCallback);
            }
        }
        BidHelper.replaceVideoCoverImage(ad.bidBean);
        ad.loadCallback = new RewardLoadCallback(ad, listener);
        // The icon download runs alongside this one and nothing waits for it. If it has not
        // finished when showAd runs, redPacketDownloaded is still false.
        CreativeDownloader.SingletonHolder.INSTANCE.requestImageDownload(ad.slotId, ad.bidBean, ad.loadCallback);
    }

    @Override
    public void bidingLoss(String reason, String price) {
        try {
            if (AdUtils.hasAds(bidBean)) {
                if (AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getLoseUrls())) {
                    EventTracker.reportLose(dspType, bidBean.getAds().get(0).getEvents().getLoseUrls(), reason, price);
                }
            }
            DataHelperFactory.getInstance().updateAdById(adId);
        } catch (Throwable e) {
            StarsLog.e(e);
        }
    }

    @Override
    public void bidingWin(String price) {
        try {
            if (AdUtils.hasAds(bidBean)) {
                if (AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getWinUrls())) {
                    if (slotConfig != null && slotConfig.getChargeType() != 0) {
                        EventTracker.reportWin(dspType, bidBean.getAds().get(0).getEvents().getWinUrls(), price);
                    } else {
                        EventTracker.reportWin(dspType, bidBean.getAds().get(0).getEvents().getWinUrls(),
                                String.valueOf(bidBean.getAds().get(0).getBidPrice()));
                    }
                }
            }
        } catch (Throwable e) {
            StarsLog.e(e);
        }
    }

    @Override
    public int getECPM() {
        if (AdUtils.hasValidPrice(bidBean)) {
            return bidBean.getAds().get(0).getBidPrice();
        }
        return 0;
    }

    @Override
    public void destroy() {
        StarsLog.d(slotId, "ad destroy");
        // The stored ad is updated by id here, before adId is blanked at the end.
        DataHelperFactory.getInstance().updateAdById(adId);
        if (rewardAdListener != null) {
            rewardAdListener = null;
        }
        if (loadCallback != null) {
            loadCallback = null;
        }
        if (cacheCallback != null) {
            cacheCallback = null;
        }
        if (redPacketCallback != null) {
            redPacketCallback = null;
        }
        if (bidBean != null) {
            bidBean = null;
        }
        if (slotConfig != null) {
            slotConfig = null;
        }
        if (listener != null) {
            listener = null;
        }
        // The receiver is unregistered only while the activity is known, and activity is cleared
        // only in this branch.
        if (receiver != null && activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
            activity = null;
        }
        // listener is already null at this point, so a showAd call after destroy only logs the
        // failure and reports nothing.
        valid = false;
        videoCached = false;
        adId = "";
        dspType = "";
        uuid = "";
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setRewardAdListener(RewardAdListener listener) {
        this.rewardAdListener = listener;
    }

    @Override
    public void showAd(Activity activity) {
        try {
            // A null activity is reported as 22004 through the load listener, the same listener
            // that receives load failures.
            if (activity == null) {
                if (listener != null) {
                    listener.onRewardVideoLoadFail(new StarsAdError("22004", "activity is null,check activity"));
                }
                return;
            }
            // The activity given here replaces the one from loading, and destroy() later uses it
            // to unregister the receiver.
            this.activity = activity;
            if (valid) {
                // Each valid call registers a new receiver on the "callback_action" local
                // broadcast and replaces the field, unregistering the one an earlier call
                // registered. Events arrive as the "event" and "valid" string extras.
                if (receiver != null) {
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
                }
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String event = intent.getStringExtra("event");
                        String validString = intent.getStringExtra("valid");
                        if (event != null) {
                            switch (event) {
                                case "onAdShow": {
                                    StarsLog.i(slotId, "reward video ad show");
                                    // The stored ad is deleted by id once it is shown, as it is on
                                    // a video error.
                                    DataHelperFactory.getInstance().deleteAdById(adId);
                                    if (rewardAdListener != null) {
                                        rewardAdListener.onAdShow();
                                    }
                                    break;
                                }
                                case "onAdClick": {
                                    StarsLog.i(slotId, "reward video ad click");
                                    if (rewardAdListener != null) {
                                        rewardAdListener.onAdClick();
                                    }
                                    break;
                                }
                                // The listener hears onAdClose before destroy() unregisters this
                                // receiver and clears the state, so no event after the close is
                                // relayed.
                                case "onAdClose": {
                                    if (rewardAdListener != null) {
                                        rewardAdListener.onAdClose();
                                    }
                                    StarsLog.d(slotId, "ad close");
                                    StatisticsImpl.getInstance().sendBuriedData("reward_video_do_close_action",
                                            new BuriedDataBuilder(mediaId, slotId, uuid));
                                    destroy();
                                    break;
                                }
                                case "onRewardArrived": {
                                    StarsLog.d(slotId, "ad reward arrived");
                                    if (rewardAdListener != null) {
                                        // The reward counts as valid only when the "valid" extra
                                        // is exactly "true"; a missing or different value gives
                                        // false.
                                        rewardAdListener.onRewardArrived(!TextUtils.isEmpty(validString) && "true".equals(validString));
                                    }
                                    break;
                                }
                                case "onVideoComplete": {
                                    StarsLog.d(slotId, "ad video complete");
                                    if (rewardAdListener != null) {
                                        rewardAdListener.onVideoComplete();
                                    }
                                    break;
                                }
                                case "onVideoError": {
                                    StarsLog.w(slotId, "ad video error");
                                    DataHelperFactory.getInstance().deleteAdById(adId);
                                    if (rewardAdListener != null) {
                                        rewardAdListener.onVideoError();
                                    }
                                    break;
                                }
                                case "onAdSkip":
                                    StarsLog.d(slotId, "ad skip");
                                    if (rewardAdListener != null) {
                                        rewardAdListener.onAdSkip();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                };
                // Registered before startActivity, so events that RewardActivity sends from its
                // first moments, such as onAdShow, have a receiver.
                LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("callback_action"));
                // RewardActivity gets what it needs as extras, including the whole bid and slot
                // config beans. videoType and isDownloadRedPacketIcon carry the outcomes of the
                // two downloads.
                Intent intent = new Intent(activity, RewardActivity.class);
                intent.putExtra("uuid", uuid);
                intent.putExtra("slotId", slotId);
                intent.putExtra("mediaId", mediaId);
                intent.putExtra("adBean", bidBean);
                intent.putExtra("configBean", slotConfig);
                intent.putExtra("videoType", videoType);
                intent.putExtra("dspType", dspType);
                intent.putExtra("isDownloadRedPacketIcon", redPacketDownloaded);
                activity.startActivity(intent);
                StarsLog.d(slotId, "ad show");
            } else {
                StarsLog.w(slotId, "reward video ad show fail");
                if (listener != null) {
                    listener.onRewardVideoLoadFail(new StarsAdError("22003", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_reward_no_ad_error"))));
                }
            }
        } catch (Throwable e) {
            // Any failure while setting up or starting the activity deletes the stored ad. It is
            // reported as onVideoError to the reward listener, not through the load listener.
            StarsLog.e(e, "reward video ad render fail");
            DataHelperFactory.getInstance().deleteAdById(adId);
            if (rewardAdListener != null) {
                rewardAdListener.onVideoError();
            }
        }
    }
}
