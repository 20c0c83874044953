/*
 * Renders one banner ad from a bid as a grouped-image, image-and-text or text-only layout. The
 * constructor fills the fields, and initView inflates the shell layout, picks a CreativeType and
 * hands it to setModel. setModel inflates or reveals the matching ViewStub, binds text and cached
 * images, and wires the close, touch and click listeners. When the view is attached it resolves
 * the hosting Activity and calls show(), which sets the exposed flag that handleClick needs. It
 * also notifies the ad listener, reports the impression and starts the exposure timer. Refresh of
 * the owning BannerAdImpl is resumed on attach and paused on detach.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.api.banner.StarsBannerAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.open.widget.FeedbackDialog;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CountdownTimer;
import com.yd.saas.sa.stc.download.CreativeType;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.ResourceType;
import com.yd.saas.sa.stc.download.EventTracker;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 横幅广告视图，有组图、图文、纯文本三种布局
 */
public class BannerView extends FrameLayout {
    /**
     * Taken from the StarsCoreSdk singleton, not from the host, so resources and inflation never
     * depend on the Activity the banner is later attached to.
     */
    public Context context;

    public String slotKey;

    /**
     * Set only by initView and then passed to setModel. LIRT and any style other than GROUP or
     * TEXT fall into the image-and-text branch.
     */
    public CreativeType style; // banner 样式

    /**
     * Every creative field and event URL is read from the first entry of getAds(), so the bid
     * needs at least one ad.
     */
    public BidBean bid;
    public String uuid;
    public long mediaId;
    public long slotId;
    /**
     * Supplies the template style codes, the charge type used for impression pricing and the
     * click-limit flag read by handleClick. initView reads it without a null check unless
     * renderType is 1000.
     */
    public ConfigBean.SlotConfigBean slotConfig;
    /**
     * Every use casts it to BannerAdImpl.ViewCallback, so any other Callback implementation would
     * fail in show(), attach and detach.
     */
    public Callback callback;

    /**
     * Used as the impression price only when the slot's charge type is non-zero and this text is
     * non-empty. Otherwise the bid's own price is used for bidding ads.
     */
    public String bidPriceText;

    /**
     * The value 1000 skips template selection and forces the text-only layout.
     */
    public int renderType; // 渲染类型

    /**
     * Null until onAttachedToWindow resolves it. It is used for the feedback dialog, click
     * handling and the show outcome.
     */
    public Activity activity;


    /**
     * Each stub is looked up and inflated the first time its style is chosen. After that, only its
     * visibility is toggled.
     */
    public ViewStub imageStub, textStub, iatStub;
    /**
     * Set only after the first attach-time show(), so show() is not called again on later
     * attaches. setModel re-runs show() only once this is true.
     */
    public boolean shown;
    /**
     * True only when the chosen layout was fully bound. It is false on missing image bytes or any
     * exception.
     */
    public boolean rendered;

    /**
     * Gate for handleClick. Clicks before the first show() are ignored.
     */
    public boolean exposed; // 是否已曝光
    public boolean clicked; // 是否点击
    /**
     * Created lazily in show() and dropped on the first click.
     */
    public CountdownTimer exposureTimer;

    /**
     * Touch coordinates forwarded with the click report. Only downX and downY go into the buried
     * click data.
     */
    public float downX = 0;
    public float downY = 0;
    public float upX = 0;
    public float upY = 0;

    /**
     * Every field that initView reads is assigned before initView runs at the end of the
     * constructor.
     */
    public BannerView(BidBean bid, AdSlot slot, ConfigBean.SlotConfigBean slotConfig, int renderType, Callback callback) {
        super(StarsCoreSdk.getInstance().getContext(), null, 0);
        this.context = StarsCoreSdk.getInstance().getContext();
        this.bid = bid;
        this.uuid = slot.getUuid();
        this.mediaId = slot.getMid();
        this.slotId = slot.getSlotId();
        this.slotConfig = slotConfig;
        this.renderType = renderType;
        this.callback = callback;
        initView();
    }

    public final void initView() {
        XmlPullParser xmlPullParser = ResourcesUtils.getXmlPullParser(context, "saas_s_banner_ad_view");
        LayoutInflater inflater = LayoutInflater.from(context);
        // The check makes repeated initView calls reuse the existing children instead of inflating
        // a second copy.
        if (getChildCount() == 0) {
            inflater.inflate(xmlPullParser, this, true);
        }

        // The DSP type becomes the key passed to every impression and click report.
        slotKey = BidHelper.getDspType(bid);

        if (renderType == 1000) {
            style = CreativeType.TEXT;
        } else {
            int[] styles = slotConfig.getTemplateStyles();
            if (styles != null && styles.length > 0) {
                // One configured code is used directly. Otherwise one is picked at random, e.g.
                // styles {3, 8} gives either code with equal chance.
                int selectedStyle = styles.length == 1 ? styles[0] : styles[new Random().nextInt(styles.length)];
                style = CreativeType.fromCode(selectedStyle);
                // A bid without images is switched to text if any configured code is 8. Without an
                // 8, the picked code stands even if it needs images, and that branch of setModel
                // then ends unrendered.
                boolean isIat = AdUtils.hasImages(bid);
                if (!isIat) {
                    for (int s : styles) {
                        if (s == 8) {
                            style = CreativeType.TEXT;
                            break;
                        }
                    }
                }
            }
            // Reached when no styles are configured or fromCode returns null for the picked code.
            if (style == null) {
                boolean isIat = AdUtils.hasImages(bid);
                if (!isIat) {
                    style = CreativeType.TEXT;
                } else {
                    // The image count decides the fallback: 3 or more images gives GROUP, 1 or 2
                    // gives LIRT.
                    style = bid.getAds().get(0).getCreative().getAdm().getImgs().size() >= 3 ? CreativeType.GROUP : CreativeType.LIRT;
                }
            }
        }
        setModel(style);
    }

    private void setModel(CreativeType style) {
        // After inflation, setVisibility on a ViewStub acts on its inflated layout, so hiding all
        // three leaves only the layout chosen below visible.
        if (imageStub != null) {
            imageStub.setVisibility(GONE);
        }
        if (textStub != null) {
            textStub.setVisibility(GONE);
        }
        if (iatStub != null) {
            iatStub.setVisibility(GONE);
        }

        // 按样式选择布局
        switch (style) {
            case GROUP: // 组图广告
                if (imageStub == null) {
                    imageStub = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_image_layout"));
                    imageStub.inflate();
                } else {
                    imageStub.setVisibility(VISIBLE);
                }
                try {
                    FrameLayout root = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_image_root"));
                    ImageView iv1 = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_image_iv1"));
                    ImageView iv2 = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_image_iv2"));
                    ImageView iv3 = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_image_iv3"));
                    ImageView close = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_image_close"));

                    // Runs before any data is read, so a missing feedback view throws into the
                    // catch and marks the banner unrendered.
                    bindFeedbackButton("image");

                    List<String> imgList = new ArrayList<>();
                    boolean hasImage = AdUtils.hasImages(bid);
                    if (hasImage) {
                        for (BidBean.AdsBean.CreativeBean.AdmBean.ImgBean imgBean : bid.getAds().get(0).getCreative().getAdm().getImgs()) {
                            imgList.add(imgBean.getUrl());
                        }
                        // Appending the first image twice guarantees at least three entries. One
                        // image gives [u0, u0, u0], and two give [u0, u1, u0]. Only the first
                        // three entries are ever shown.
                        imgList.add(bid.getAds().get(0).getCreative().getAdm().getImgs().get(0).getUrl());
                        imgList.add(bid.getAds().get(0).getCreative().getAdm().getImgs().get(0).getUrl());
                    }
                    byte[] a1 = null;
                    byte[] a2 = null;
                    byte[] a3 = null;

                    // Images are read only from the local resource cache, with no download here,
                    // so an uncached URL yields null.
                    if (AdUtils.isNotEmpty(imgList)) {
                        a1 = ResourceFileCache.getInstance().readCachedBytes(imgList.get(0), ResourceType.IMAGE);
                        a2 = ResourceFileCache.getInstance().readCachedBytes(imgList.get(1), ResourceType.IMAGE);
                        a3 = ResourceFileCache.getInstance().readCachedBytes(imgList.get(2), ResourceType.IMAGE);
                    }

                    // The early return skips the listeners and the show() call, leaving the layout
                    // visible but inert.
                    if (a1 == null || a2 == null || a3 == null) {
                        rendered = false;
                        StarsLog.e("a1 || a2 || a3 is null");
                        return;
                    }

                    Drawable i1 = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(a1, 0, a1.length));
                    Drawable i2 = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(a2, 0, a2.length));
                    Drawable i3 = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(a3, 0, a3.length));

                    iv1.setImageDrawable(i1);
                    iv2.setImageDrawable(i2);
                    iv3.setImageDrawable(i3);
                    // The view passes itself to each listener so they can reach its state and the
                    // static handleClick.
                    close.setOnClickListener(new DismissClickListener(this));
                    root.setOnTouchListener(new TouchPositionListener(this));
                    root.setOnClickListener(new BannerClickListener(this));

                    // Only after a prior attach-time show(): a re-render shows again immediately
                    // instead of waiting for the next attach.
                    if (shown) {
                        show();
                    }
                    rendered = true;

                } catch (Exception e) {
                    rendered = false;
                    StarsLog.e(e);
                }
                break;
            // Handles LIRT and any other non-group, non-text style with one image plus title and
            // description.
            default: // 图文广告
                if (iatStub == null) {
                    iatStub = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_iat_layout"));
                    iatStub.inflate();
                } else {
                    iatStub.setVisibility(VISIBLE);
                }
                try {
                    ConstraintLayout root = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_iat_root"));
                    TextView title1 = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_iat_title"));
                    TextView desc1 = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_iat_desc"));
                    ImageView iv = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_iat_iv"));
                    ImageView close = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_iat_close"));

                    bindFeedbackButton("iat");
                    String imageUrl = null;

                    String title = null;
                    String desc = null;
                    // 图片
                    boolean hasImage = AdUtils.hasImages(bid);
                    if (hasImage) {
                        imageUrl = bid.getAds().get(0).getCreative().getAdm().getImgs().get(0).getUrl();
                    }
                    // title
                    boolean hasTitle = AdUtils.hasTitle(bid);
                    if (hasTitle) {
                        title = bid.getAds().get(0).getCreative().getAdm().getTitle().getText();
                    }
                    // desc
                    boolean hasDesc = AdUtils.hasDesc(bid);
                    if (hasDesc) {
                        desc = bid.getAds().get(0).getCreative().getAdm().getDesc().getText();
                    }

                    // The title line falls back to the description, and the second line is shown
                    // only when a title exists. Title "A" with desc "B" shows "A"/"B". An empty
                    // title with desc "B" shows "B"/"".
                    title1.setText(!TextUtils.isEmpty(title) ? title : desc);
                    desc1.setText(TextUtils.isEmpty(title) ? "" : desc);

                    byte[] imageBytes = null;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageBytes = ResourceFileCache.getInstance().readCachedBytes(imageUrl, ResourceType.IMAGE);
                    }
                    // The image is required in this layout. A missing URL or uncached bytes leaves
                    // the banner unrendered even when text is present.
                    if (imageBytes == null) {
                        rendered = false;
                        StarsLog.e("iat a is null");
                        return;
                    }
                    Drawable icon = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                    iv.setImageDrawable(icon);
                    close.setOnClickListener(new DismissClickListener(this));
                    root.setOnTouchListener(new TouchPositionListener(this));
                    root.setOnClickListener(new BannerClickListener(this));

                    if (shown) {
                        show();
                    }
                    rendered = true;

                } catch (Exception e) {
                    rendered = false;
                    StarsLog.e(e);
                }
                break;
            // The text-only layout needs no images, so only a thrown exception can leave it
            // unrendered.
            case TEXT: // 纯文本
                if (textStub == null) {
                    textStub = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_text_layout"));
                    textStub.inflate();
                } else {
                    textStub.setVisibility(VISIBLE);
                }

                try {
                    LinearLayout root = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_text_root"));
                    TextView title1 = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_text_title"));
                    TextView desc1 = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_text_desc"));
                    ImageView close = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_text_close"));

                    bindFeedbackButton("text");
                    String title = null;
                    String desc = null;
                    boolean hasTitle = AdUtils.hasTitle(bid);
                    if (hasTitle) {
                        title = bid.getAds().get(0).getCreative().getAdm().getTitle().getText();
                    }
                    // desc
                    boolean hasDesc = AdUtils.hasDesc(bid);
                    if (hasDesc) {
                        desc = bid.getAds().get(0).getCreative().getAdm().getDesc().getText();
                    }
                    title1.setText(!TextUtils.isEmpty(title) ? title : desc);
                    desc1.setText(TextUtils.isEmpty(title) ? "" : desc);

                    close.setOnClickListener(new DismissClickListener(this));
                    root.setOnTouchListener(new TouchPositionListener(this));
                    root.setOnClickListener(new BannerClickListener(this));

                    if (shown) {
                        show();
                    }
                    rendered = true;

                } catch (Exception e) {
                    rendered = false;
                    StarsLog.e(e);
                }
                break;
        }
    }

    /**
     * The dialog opens only for bidding ads and uses the Activity from attach, which may still be
     * null.
     */
    private void onFeedbackClick(View view) {
        boolean isSelf = AdUtils.isBiddingAd(bid);
        if (isSelf) {
            FeedbackDialog.showDialog(activity, bid.getAds().get(0));
        }
    }

    /**
     * The view id is built from the layout prefix, e.g. "iat" looks up saas_s_banner_iat_feedback.
     */
    public final void bindFeedbackButton(String type) {
        View feedbackImage = findViewById(ResourcesUtils.getViewId(context, "saas_s_banner_" + type + "_feedback"));
        feedbackImage.setOnClickListener(this::onFeedbackClick);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The content's context may wrap the Activity (a theme wrapper), so it is unwrapped. A
            // content view with no Activity behind it leaves activity
            // null. show() then reports render error 23004 instead of the show callbacks.
            activity = AdUtils.getActivity(getRootView().findViewById(android.R.id.content));
        } catch (Throwable e) {
            StarsLog.e(e);
        }
        // Refresh of the owning banner ad runs only while this view is attached, and
        // onDetachedFromWindow pauses it again.
        if (callback != null) {
            CountdownTimer refreshTimer = ((BannerAdImpl.ViewCallback) callback).bannerAd.refreshTimer;
            if (refreshTimer != null) {
                refreshTimer.resume();
            }
        }

        // show() runs before shown is set, so setModel calls made during it do not show twice.
        if (!shown) {
            show();
            shown = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (callback != null) {
            CountdownTimer refreshTimer = ((BannerAdImpl.ViewCallback) callback).bannerAd.refreshTimer;
            if (refreshTimer != null) {
                refreshTimer.pause();
            }
        }
    }

    /**
     * Even with no Activity or callback, the rest of the method still marks the view exposed and
     * sends the reports.
     */
    public final void show() {
        StarsLog.i(slotId, "banner view show");
        if (callback != null) {
            Activity currentActivity = activity;
            BannerAdImpl.ViewCallback viewCallback = (BannerAdImpl.ViewCallback) callback;
            StarsLog.i(viewCallback.bannerAd.slotId, "banner ad show");
            // The stored ad record is deleted as soon as display is attempted, whether or not an
            // Activity is found.
            DataHelperFactory.getInstance().deleteAdById(viewCallback.bannerAd.adId);
            if (currentActivity == null) {
                BannerAdImpl bannerAd = viewCallback.bannerAd;
                if (bannerAd.adListener != null) {
                    // 没有可用的 Activity，按渲染失败回调
                    bannerAd.notifyShowError("23004",
                            StarsCoreSdk.getInstance().getContext()
                                    .getString(ResourcesUtils.getStringId(StarsCoreSdk.getInstance().getContext(),
                                            "saas_s_render_error")));
                }
            } else {
                BannerAdImpl bannerAd = viewCallback.bannerAd;
                bannerAd.activity = currentActivity;
                // Both listeners are created once per banner ad and kept on it, so repeated shows
                // do not register duplicates.
                if (bannerAd.lifecycleListener == null) {
                    bannerAd.lifecycleListener = new ActivityEventHandler(viewCallback);
                    ActivityLifecycleDispatcher.getInstance().addListener(viewCallback.bannerAd.lifecycleListener);
                }
                BannerAdImpl layoutOwner = viewCallback.bannerAd;
                if (layoutOwner.layoutListener == null) {
                    layoutOwner.layoutListener = new AdViewDetachListener(layoutOwner);
                    layoutOwner.bannerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutOwner.layoutListener);
                }
                StarsBannerAd.BannerAdListener bannerAdListener = viewCallback.bannerAd.adListener;
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerAdShow();
                }
                // The refresh timer starts only on a successful show with an Activity.
                viewCallback.bannerAd.startRefreshTimer();
            }
        }
        exposed = true;
        if (AdUtils.hasEvents(bid)) {
            // A non-zero charge type with a price text reports that text. Otherwise only bidding
            // ads report, using the bid price. Other bids send no impression URLs.
            if (slotConfig != null && slotConfig.getChargeType() != 0 && !TextUtils.isEmpty(bidPriceText)) {
                EventTracker.reportImpression(slotKey, bid.getAds().get(0).getEvents().getImpUrls(), bidPriceText);
            } else if (AdUtils.isBiddingAd(bid)) {
                EventTracker.reportImpression(slotKey, bid.getAds().get(0).getEvents().getImpUrls(), String.valueOf(bid.getAds().get(0).getBidPrice()));
            }
        }

        StatisticsImpl.getInstance().sendBuriedData("banner_do_show_action", new BuriedDataBuilder(mediaId, slotId, uuid));
        // The exposure timer is armed only for bids with the FC flag. A reused timer is reset
        // before restarting with 3000.
        boolean isEXP = BidHelper.isFcEnabled(bid);
        if (isEXP) {
            if (exposureTimer == null) {
                exposureTimer = new BannerExposureTimer(this, 3000L);
            } else {
                exposureTimer.reset();
            }
            exposureTimer.start();
        }
    }

    /**
     * It is static and takes the view explicitly, so listeners holding a BannerView can call it.
     * The type value is forwarded unchanged to the click report.
     */
    public static void handleClick(final BannerView bannerView, int type) {
        StarsLog.i(bannerView.slotId, "banner view click");
        // Clicks that arrive before show() has run are dropped entirely, with no reports.
        if (!bannerView.exposed) {
            return;
        }
        boolean isRTA = BidHelper.isRta(bannerView.bid);
        if (isRTA) {
            boolean isLimit = BidHelper.isLimit(bannerView.slotConfig);
            // The listener is notified here only for RTA bids. With the limit flag set, every
            // click notifies. Without it, only the first click notifies, because clicked is set
            // below.
            if (isLimit || (!isLimit && !bannerView.clicked)) {
                if (bannerView.callback != null) {
                    BannerAdImpl.ViewCallback viewCallback = (BannerAdImpl.ViewCallback) bannerView.callback;
                    StarsLog.i(viewCallback.bannerAd.slotId, "banner ad click");
                    StarsBannerAd.BannerAdListener bannerAdListener = viewCallback.bannerAd.adListener;
                    if (bannerAdListener != null) {
                        bannerAdListener.onBannerAdClick();
                    }
                }
            }
        }
        bannerView.clicked = true;
        // The first click cancels any pending exposure countdown, and later clicks find it null.
        if (bannerView.exposureTimer != null) {
            bannerView.exposureTimer.reset();
            bannerView.exposureTimer = null;
        }
        // The click id returned by the action handler is attached to the buried click data.
        String clickId = AdActionHandler.getInstance().handleClick(bannerView.activity, bannerView.bid, bannerView.mediaId,
                bannerView.slotId, bannerView.uuid);

        if (AdUtils.hasEvents(bannerView.bid)) {
            EventTracker.reportClick(bannerView.slotKey, bannerView.bid.getAds().get(0).getEvents().getClickUrls(),
                    bannerView.downX, bannerView.downY, bannerView.upX, bannerView.upY, type);
        }

        StatisticsImpl.getInstance().sendBuriedData("banner_do_click_action",
                new BuriedDataBuilder(bannerView.mediaId, bannerView.slotId, bannerView.uuid).setClickPosition(bannerView.downX, bannerView.downY, clickId));
    }

    /**
     * The only callback method is onClose. Everything else the view needs is reached through the
     * BannerAdImpl.ViewCallback cast.
     */
    public interface Callback {
        void onClose();
    }

}
