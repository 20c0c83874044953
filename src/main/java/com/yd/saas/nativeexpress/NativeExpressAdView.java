/*
 * Builds one in-feed ad view from a bid response and drives its clicks, impression and teardown.
 * The constructor picks a layout style from the slot configuration and at once inflates and binds
 * it, leaving the rendered flag for the caller to check. Each bind method validates the bid, reads
 * image bytes from ResourceFileCache, sizes the root from the image aspect ratio and wires touch,
 * click and close listeners; the tibt, tfi, ttbi and bi layouts can instead hand off to
 * bindVideoTemplate or to the erase view. Every layout writes touch coordinates into the shared
 * down/up fields, which handleClick sends with click tracking. onAttachedToWindow reports the
 * impression once and sets exposed, which handleClick needs before it reports anything.
 * attachFragment must run before a download landing page opens, and release clears the state.
 */
package com.yd.saas.nativeexpress;

import static com.yd.saas.core.util.ResourcesUtils.getDrawableId;
import static com.yd.saas.core.util.ResourcesUtils.getStringId;
import static com.yd.saas.core.util.ResourcesUtils.getViewId;
import static com.yd.saas.core.util.ResourcesUtils.getXmlPullParser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.activity.LandingDownLoadActivity;
import com.yd.saas.open.activity.LandingWebActivity;
import com.yd.saas.open.api.nativeexpress.StarsNativeExpressAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.open.widget.FeedbackDialog;
import com.yd.saas.open.widget.StarsRoundFLinearLayout;
import com.yd.saas.open.widget.erase.EraseImageView;
import com.yd.saas.open.widget.video.StarsVideoView;
import com.yd.saas.sa.stc.banner.BidUtils;
import com.yd.saas.sa.stc.banner.DetachLayoutListener;
import com.yd.saas.sa.stc.banner.NativeExpressAdImpl;
import com.yd.saas.sa.stc.banner.NativeExpressAdImpl.AdEndHandler;
import com.yd.saas.sa.stc.banner.ScrollChangeListener;
import com.yd.saas.sa.stc.ad.VisibilityCheckTask;
import com.yd.saas.sa.stc.bridge.AdPlayerBridge;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CountdownTimer;
import com.yd.saas.sa.stc.download.CreativeType;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.ResourceType;
import com.yd.saas.sa.stc.fragment.PlayerFragment;
import com.yd.saas.sa.stc.player.VideoPlayerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The lint suppression is needed because the only constructor takes ad data rather than the
 * standard (Context, AttributeSet) pair, so this view is created in code and never inflated from
 * XML.
 */
@SuppressLint("ViewConstructor")
public class NativeExpressAdView extends FrameLayout {

    /**
     * Used for resource id lookup, layout inflation, the fragment manager and starting landing
     * activities; release sets it to null.
     */
    public Activity activity;
    /**
     * Every bind, click and impression path reads the first entry of getAds(), so the bid must
     * carry at least one ad for rendering to succeed.
     */
    public BidBean bidBean;
    /**
     * Read in the constructor by initTemplateStyle, and later for the video sound default, the
     * click limit check and the impression charge type.
     */
    public ConfigBean.SlotConfigBean slotConfig;
    public String uuid;
    /**
     * mediaId, slotId and uuid come from the AdSlot and are passed together to AdActionHandler and
     * to every statistics event built here.
     */
    public long mediaId;
    public long slotId;
    /**
     * Base width for all height calculations in the bind methods; the computed heights come out in
     * the same unit as this value.
     */
    public int width;
    /**
     * Only consulted in bindVideoTemplate: 1004 and 1006 give playType 1, and any other value
     * gives 2.
     */
    public int sourceType;
    /**
     * Sent as the impression price when the slot's charge type is non-zero and this string is
     * non-empty; release resets it to an empty string.
     */
    public String price;
    public String dspType;
    /**
     * Declared with the empty EventListener type, but each shown use casts it to AdEndHandler, so
     * callers must pass that type or the cast throws.
     */
    public EventListener adListener;
    /**
     * Guards onAttachedToWindow so the show callbacks and impression tracking run once per view
     * until release clears it.
     */
    public boolean showReported;
    /**
     * Headless fragment shared through the tag "NativeExpressView"; openLandingPage starts the
     * landing activity through it.
     */
    public PlayerFragment expressFragment;
    public FragmentManager fragmentManager;
    /**
     * True only for bidding ads whose first ad has action type 2 and whose app info
     * AdActionHandler reports complete; it sends root clicks to the download landing page instead
     * of the click handler.
     */
    public boolean isAppDownload;
    /**
     * Set only when bindVideoTemplate runs and finds its stubs; it stays null for image and erase
     * layouts.
     */
    public StarsVideoView videoView;
    /**
     * Created on impression when BidHelper.isFcEnabled holds, and reset and dropped on the first
     * exposed click or on release.
     */
    public CountdownTimer exposureTimer;
    /**
     * Stays 0 for image layouts, because only bindVideoTemplate assigns it; openLandingPage
     * receives whatever value it holds.
     */
    public int playType;
    /**
     * Set with showReported in onAttachedToWindow; handleClick ignores clicks entirely while this
     * is false.
     */
    public boolean exposed;
    /**
     * Set by the first exposed click; for RTA bids on slots without the limit flag, later clicks
     * no longer notify the listener.
     */
    public boolean clicked;

    /**
     * Chosen by initTemplateStyle and never null after it, because TTBI is the fallback.
     */
    public CreativeType template;
    /**
     * The four coordinates are shared by every root touch listener and by the erase view
     * callbacks, and handleClick forwards the latest pair to click tracking and statistics.
     */
    public float downX = 0;
    public float downY = 0;
    public float upX = 0;
    public float upY = 0;

    /**
     * Each bind method sets this true only at its end and false on any error or missing image, so
     * callers read it after construction to know whether the view can be shown.
     */
    public boolean rendered = false;
    /**
     * Only assigned when the bid's interaction asks for the erase layout, through initEraseView.
     */
    public EraseImageView eraseImageView;
    /**
     * Set by the erase view's end callback and cleared by release.
     */
    public boolean eraseDone = false;

    /**
     * Handed to the shared fragment as its presenter in attachFragment.
     */
    public final AdPlayerBridge callback = new AdPlayerBridge() {};

    /**
     * Assigns every field before rendering, because initTemplateStyle reads slotConfig and the
     * bind methods read activity, bidBean, width, sourceType and dspType.
     */
    public NativeExpressAdView(Activity activity,
                               BidBean bidBean,
                               ConfigBean.SlotConfigBean slotConfig,
                               AdSlot adSlot,
                               int width,
                               int sourceType,
                               String dspType,
                               EventListener eventListener) {
        // No attribute set and no default style, so all styling comes from the inflated layouts.
        super(activity, null, 0);
        this.activity = activity;
        this.bidBean = bidBean;
        this.uuid = adSlot.getUuid();
        this.mediaId = adSlot.getMid();
        this.slotId = adSlot.getSlotId();
        this.width = width;
        this.sourceType = sourceType;
        this.dspType = dspType;
        this.adListener = eventListener;
        this.slotConfig = slotConfig;
        // Must run before renderTemplate, which switches on the template chosen here.
        initTemplateStyle();
        renderTemplate();
    }

    /**
     * Reuses a fragment already added under the tag, so several ad views in one activity share one
     * fragment, and each call points its presenter at this view's callback, leaving the last
     * caller in place.
     */
    public void attachFragment() {
        // Resolved lazily and kept until release, so repeated calls reuse the same manager.
        if (fragmentManager == null) {
            fragmentManager = activity.getFragmentManager();
        }
        expressFragment = (PlayerFragment) fragmentManager.findFragmentByTag("NativeExpressView");
        if (expressFragment == null) {
            expressFragment = new PlayerFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the fragment not being restored afterwards.
            fragmentManager.beginTransaction().add(expressFragment, "NativeExpressView").commitAllowingStateLoss();
        }
        // Overwrites any presenter set by another view that shares the tagged fragment.
        expressFragment.presenter = callback;
    }

    /**
     * Removes the shared fragment, releases the video and erase views, drops the activity, bid and
     * listener references and resets the flags, so a later attach would report a show again, but
     * with no listener or bid to use.
     */
    public void release() {
        if (fragmentManager != null && expressFragment != null) {
            // Removing the tagged fragment also removes it for any other view that attached to the
            // same tag.
            fragmentManager.beginTransaction().remove(expressFragment).commitAllowingStateLoss();
        }
        expressFragment = null;
        fragmentManager = null;
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (adListener != null) {
            adListener = null;
        }
        if (eraseImageView != null) {
            eraseImageView.release();
            eraseImageView = null;
        }
        if (activity != null) {
            activity = null;
        }
        if (bidBean != null) {
            bidBean = null;
        }
        if (exposureTimer != null) {
            // Resetting before dropping the reference keeps a pending timer from running against a
            // released view.
            exposureTimer.reset();
            exposureTimer = null;
        }
        // Clears the impression and click flags together, so handleClick ignores clicks until the
        // view is attached again.
        showReported = false;
        isAppDownload = false;
        eraseDone = false;
        exposed = false;
        clicked = false;
        price = "";
        dspType = "";
    }

    /*
     * 初始化模板样式
     */
    public final void initTemplateStyle() {
        // With one configured style that style is used; with several, one is picked at random on
        // each construction; with none, or an unknown code, the result falls back to TTBI.
        int[] templateStyles = slotConfig.getTemplateStyles();
        if (templateStyles != null && templateStyles.length > 0) {
            int templateStyle;
            if (templateStyles.length == 1) {
                templateStyle = templateStyles[0];
            } else {
                // Example: styles {1, 4, 7} give each entry a one-in-three chance.
                templateStyle = templateStyles[new Random().nextInt(templateStyles.length)];
            }
            // fromCode may leave template null for a code it does not know, which the check below
            // covers.
            template = CreativeType.fromCode(templateStyle);
        }
        if (template == null) {
            template = CreativeType.TTBI;
        }
    }

    /*
     * 根据模板样式加载不同的样式
     */
    public final void renderTemplate() {
        // isAppDownload is decided before any bind method runs, because the root click listeners
        // read it.
        if (BidUtils.isBiddingAd(bidBean)) {
            isAppDownload = bidBean.getAds().get(0).getActionType() == 2;
            // Even with action type 2, an incomplete app info record turns the download path off
            // and clicks go through the normal click handler.
            if (!AdActionHandler.getInstance().isAppInfoComplete(bidBean.getAds().get(0).getAdApp())) {
                isAppDownload = false;
            }
        }

        // The switch uses the enum's ordinal, so reordering the CreativeType constants changes
        // which bind method runs: 0 ttbi, 1 tibt, 2 tfi, 3 bi, 5 ltri, 6 gi, and any other
        // ordinal, 4 included, falls to lirt.
        switch (template.ordinal()) {
            case 0:
                bindTtbiTemplate();
                break;
            case 1:
                bindTibtTemplate();
                break;
            case 2:
                bindTfiTemplate();
                break;
            case 3:
                bindBiTemplate();
                break;
            case 5:
                bindLtriTemplate();
                break;
            case 6:
                bindGiTemplate();
                break;
            default:
                bindLirtTemplate();
                break;
        }
    }

    /*
     * 加载通用视频模板
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void bindVideoTemplate(String viewType, ImageView shopIcon, boolean hideActionBar) {
        // rendered becomes true only when both stubs exist and the background image is cached. If
        // either stub is missing, the method returns without touching rendered. Any exception,
        // including an empty image or video list, is caught and marks rendered false. A caller
        // stops when rendered is left false.
        try {
            // adAppBean can be null; name, icon and the download elements are then skipped or fall
            // back to the title text.
            final BidBean.AdsBean.AdAppBean adAppBean = bidBean.getAds().get(0).getAdApp();
            BidBean.AdsBean.CreativeBean.AdmBean admBean = bidBean.getAds().get(0).getCreative().getAdm();
            // Example: sourceType 1004 gives playType 1 and sourceType 1001 gives 2; the value
            // goes to setVideoSource and to the download landing page.
            if (sourceType != 1006 && sourceType != 1004) {
                playType = 2;
            } else {
                playType = 1;
            }

            // Bid-level interaction settings win over the slot setting: a bid with interaction and
            // video sound off mutes the video, and without interaction a slot videoSound of 0
            // mutes it.
            boolean muted;
            if (BidUtils.hasInteraction(bidBean)) {
                BidBean.AdsBean.InteractionBean interactionBean = bidBean.getAds().get(0).getInteraction();
                muted = !interactionBean.isVideoSound();
            } else {
                muted = slotConfig.getVideoSound() == 0;
            }
            // Only the first image and first video are used; a null list gives an empty URL, while
            // an empty non-null list throws and ends in the catch with rendered false.
            String imageUrl = admBean.getImgs() != null ? admBean.getImgs().get(0).getUrl() : "";
            String videoUrl = admBean.getVideos() != null ? admBean.getVideos().get(0).getUrl() : "";
            String titleText = "";
            String appName = "";
            String iconUrl = "";
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean title = admBean.getTitle();
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean desc = admBean.getDesc();
            // Title wins when both texts exist, desc is used only when title is absent, and with
            // neither the text stays empty.
            if (title != null && desc != null) {
                titleText = title.getText();
            } else {
                titleText = title != null ? title.getText() : desc != null ? desc.getText() : titleText;
            }
            if (adAppBean != null) {
                appName = adAppBean.getAppName();
                iconUrl = adAppBean.getIconUrl();
            }

            // The stub ids are built from viewType, so "tibt" looks for
            // saas_s_express_tibt_video_view and saas_s_express_tibt_download_view; the calling
            // layout must contain both.
            ViewStub videoStub = findViewById(getViewId(activity, "saas_s_express_" + viewType + "_video_view"));
            ViewStub actionStub = findViewById(getViewId(activity, "saas_s_express_" + viewType + "_download_view"));
            if (videoStub != null && actionStub != null) {
                // Both stubs are inflated before any lookup below, because the video and bottom
                // bar views only exist after inflation.
                videoStub.inflate();
                actionStub.inflate();

                // Only the bi layout hides the download/action bar.
                if (hideActionBar) {
                    // On an inflated stub, setVisibility is forwarded to the view that replaced
                    // it, so this hides the inflated action bar.
                    actionStub.setVisibility(View.GONE);
                }

                // These ids are shared by every video layout, so they are found in whichever stubs
                // were just inflated.
                ImageView close = findViewById(getViewId(activity, "saas_s_express_bottom_close"));
                StarsRoundFLinearLayout frameLayout = findViewById(getViewId(this.activity, "saas_s_express_video_frame"));
                videoView = findViewById(getViewId(activity, "saas_s_express_video_video"));
                ImageView soundView = findViewById(getViewId(activity, "saas_s_express_video_control_sound"));
                RelativeLayout landLayout = findViewById(getViewId(activity, "saas_s_express_video_land"));
                ImageView landBackground = findViewById(getViewId(activity, "saas_s_express_video_land_background"));
                ImageView landPlay = findViewById(getViewId(activity, "saas_s_express_video_land_play"));
                LinearLayout landOperate = findViewById(getViewId(activity, "saas_s_express_video_land_operate"));
                ImageView landOperateIcon = findViewById(getViewId(activity, "saas_s_express_video_land_operate_icon"));
                TextView landOperateName = findViewById(getViewId(activity, "saas_s_express_video_land_operate_name"));
                TextView landOperateAction = findViewById(getViewId(activity, "saas_s_express_video_land_operate_action"));
                LinearLayout landReplay = findViewById(getViewId(activity, "saas_s_express_video_land_replay"));
                TextView bottomAppName = findViewById(getViewId(activity, "saas_s_express_bottom_app_name"));
                TextView bottomOperate = findViewById(getViewId(activity, "saas_s_express_bottom_operate"));
                LinearLayout elements = findViewById(getViewId(activity, "saas_s_express_bottom_elements"));
                TextView permission = findViewById(getViewId(activity, "saas_s_express_elements_permission"));
                TextView privacy = findViewById(getViewId(activity, "saas_s_express_elements_privacy"));
                TextView version = findViewById(getViewId(activity, "saas_s_express_elements_version"));
                TextView developer = findViewById(getViewId(activity, "saas_s_express_elements_developer"));

                // App name
                if (!TextUtils.isEmpty(appName)) {
                    // With an app name, the name labels both the overlay and the bottom bar;
                    // without one, the overlay shows the ad title and the bottom bar a generic
                    // label.
                    landOperateName.setText(appName);
                    bottomAppName.setText(appName + " 的广告");
                } else {
                    landOperateName.setText(titleText);
                    bottomAppName.setText("广告");
                }
                // Bg image
                byte[] bgByte = ResourceFileCache.getInstance().readCachedBytes(imageUrl, ResourceType.IMAGE);
                // ShopIcon
                byte[] shopIconByte = ResourceFileCache.getInstance().readCachedBytes(iconUrl, ResourceType.ICON);

                // Only the background image is required; the icon bytes may be missing, in which
                // case both icon views are hidden.
                if (bgByte == null) {
                    rendered = false;
                    StarsLog.e("bgByte is null");
                    return;
                }
                // The cached image is decoded and passed through BidUtils.blurBitmap with 20 and
                // false before it fills the overlay background behind the play button.
                Bitmap bitmap = BidUtils.blurBitmap(BitmapFactory.decodeByteArray(bgByte, 0, bgByte.length), 20, false);
                Drawable bgDrawable = new BitmapDrawable(activity.getResources(), bitmap);
                landBackground.setImageDrawable(bgDrawable);
                // One drawable is shared by the caller's icon view and the overlay icon.
                if (shopIconByte != null) {
                    Drawable iconDrawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(shopIconByte, 0, shopIconByte.length));
                    shopIcon.setImageDrawable(iconDrawable);
                    landOperateIcon.setImageDrawable(iconDrawable);
                } else {
                    shopIcon.setVisibility(View.GONE);
                    landOperateIcon.setVisibility(View.GONE);
                }
                String btnText = "查看详情";
                // The permission, privacy, version and developer row shows only for download ads
                // with app info; otherwise it is hidden and the button text stays the details
                // label.
                if (adAppBean != null && isAppDownload) {
                    elements.setVisibility(View.VISIBLE);
                    btnText = "下载应用";
                    // Underline
                    permission.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    // Permission and privacy open LandingWebActivity with the app's URLs; the
                    // underline flag replaces any other paint flags on those TextViews.
                    permission.setOnClickListener(view -> openPermission(adAppBean, view));
                    privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    privacy.setOnClickListener(view -> openPrivacy(adAppBean, view));
                    version.setText(adAppBean.getAppVersion());
                    developer.setText(adAppBean.getDeveloper());
                } else {
                    elements.setVisibility(View.GONE);
                }
                bottomOperate.setText(btnText);
                landOperateAction.setText(btnText);

                // Taps on the video frame go to handleBottomClick, while the play and replay
                // controls only start playback and report no click.
                OnClickListener bottomClick = this::handleBottomClick;
                OnClickListener videoClick = this::onVideoClick;
                // Records touch points for click tracking and returns false so the frame's click
                // listener still fires.
                frameLayout.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = event.getX();
                            downY = event.getY();
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            upX = event.getX();
                            upY = event.getY();
                        }
                        return false;
                    }
                });
                frameLayout.setOnClickListener(bottomClick);
                landPlay.setOnClickListener(videoClick);
                landReplay.setOnClickListener(videoClick);
                close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((AdEndHandler) adListener).onClose();
                    }
                });

                // Selected means sound on, so the initial state mirrors muted and each tap flips
                // both the icon and the player.
                soundView.setSelected(!muted);
                soundView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        soundView.setSelected(!soundView.isSelected());
                        videoView.toggleMute();
                    }
                });

                // The cached video file is passed with its URL, so the player can use the local
                // copy or the URL depending on its own logic and playType.
                videoView.setVideoSource(playType, ResourceFileCache.getInstance().getVideoFile(videoUrl), videoUrl);
                videoView.setMuted(muted);
                // Autoplay is off, so playback begins only from the play or replay control through
                // onVideoClick.
                videoView.setAutoPlay(false);
                videoView.setPlayerCallBack(new VideoPlayerCallback() {
                    @Override
                    public void onVideoStart() {
                        // Playing state: the overlay is hidden and the video fully opaque.
                        // onVideoComplete reverses this to show replay and the action row over a
                        // transparent video.
                        landLayout.setVisibility(View.INVISIBLE);
                        landPlay.setVisibility(View.VISIBLE);
                        soundView.setVisibility(View.VISIBLE);
                        landReplay.setVisibility(View.GONE);
                        landOperate.setVisibility(View.GONE);
                        videoView.setAlpha(1f);

                        // Each progress callback reports its URL list only when the bid has events
                        // and that list is non-empty; a missing list is skipped silently.
                        if (BidUtils.hasEvents(bidBean)
                                && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoStartUrls())) {
                            EventTracker.reportEvents(dspType, "VIDEO_START", bidBean.getAds().get(0).getEvents().getVideoStartUrls());
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        landLayout.setVisibility(View.VISIBLE);
                        landPlay.setVisibility(View.GONE);
                        soundView.setVisibility(View.GONE);
                        landReplay.setVisibility(View.VISIBLE);
                        landOperate.setVisibility(View.VISIBLE);
                        // The video is hidden through alpha 0 rather than visibility, so the end
                        // overlay shows with replay and the action row while the player view stays
                        // in the layout.
                        videoView.setAlpha(0f);

                        if (BidUtils.hasEvents(bidBean)
                                && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoCompleteUrls())) {
                            EventTracker.reportEvents(dspType, "VIDEO_COMPLETE", bidBean.getAds().get(0).getEvents().getVideoCompleteUrls());
                        }
                    }

                    @Override
                    public void onVideoPause() {
                        // Pausing shows the overlay but leaves the play, sound and action controls
                        // in their current state.
                        landLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onVideoFirstQuartile() {
                        if (BidUtils.hasEvents(bidBean)
                                && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoFirstQuartileUrls())) {
                            EventTracker.reportEvents(dspType, "VIDEO_FIRST_QUARTILE", bidBean.getAds().get(0).getEvents().getVideoFirstQuartileUrls());
                        }
                    }

                    @Override
                    public void onVideoMidPoint() {
                        if (BidUtils.hasEvents(bidBean)
                                && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoMidPointUrls())) {
                            EventTracker.reportEvents(dspType, "VIDEO_MID_POINT", bidBean.getAds().get(0).getEvents().getVideoMidPointUrls());
                        }
                    }

                    @Override
                    public void onVideoThirdQuartile() {
                        if (BidUtils.hasEvents(bidBean)
                                && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoThirdQuartileUrls())) {
                            EventTracker.reportEvents(dspType, "VIDEO_THIRD_QUARTILE", bidBean.getAds().get(0).getEvents().getVideoThirdQuartileUrls());
                        }
                    }
                });
                // Success is marked only after all listeners and the player callback are set.
                rendered = true;
                return;
            }
        } catch (Exception e) {
            // Any exception in building the video layout marks the render as failed, which the
            // calling bind method checks.
            rendered = false;
            StarsLog.e(e);
        }
    }

    /**
     * Starts or restarts playback; no click is reported for play or replay.
     */
    private void onVideoClick(View view) {
        videoView.start();
    }

    /**
     * Download ads go to the landing page with the video view as the source bounds; other ads
     * resolve a landing URL through AdActionHandler and report the click with position 0.
     */
    private void handleBottomClick(View view) {
        if (isAppDownload) {
            openLandingPage(playType, videoView);
        } else {
            String landingUrl = AdActionHandler.getInstance().handleClick(activity, bidBean, mediaId, slotId, uuid);
            handleClick(landingUrl, 0);
        }
    }

    /**
     * Reports the click first, then opens the download landing activity with the bid, tracking ids
     * and the source view bounds; attachFragment must already have run, because the activity is
     * started through expressFragment.
     */
    public final void openLandingPage(int playType, View view) {
        // 上报点击监测
        handleClick("", 0);

        Intent intent = new Intent(activity, LandingDownLoadActivity.class);
        if (videoView != null) {
            // Pausing before reading the position lets the landing page resume the video from
            // where the card stopped.
            videoView.pause(false);
            intent.putExtra("currentPosition", videoView.getCurrentPosition());
        }
        // The bounds of the tapped view let the landing activity animate from the card's position.
        intent.putExtra("EXTRA", BidUtils.getViewBounds(view));
        intent.putExtra("adBean", bidBean);
        intent.putExtra("dspType", dspType);
        intent.putExtra("playType", playType);
        intent.putExtra("uuid", uuid);
        intent.putExtra("mediaId", mediaId);
        intent.putExtra("slotId", slotId);

        // Starting through the fragment sends the result to that fragment rather than to the host
        // activity; 2599 is the request code it receives.
        expressFragment.startActivityForResult(intent, 2599);
        // Zero animations keep the system transition from overriding the landing page's own entry
        // from the card bounds.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Only bidding ads open the feedback dialog; other bids ignore the tap.
     */
    private void showFeedbackDialog(View v) {
        if (BidUtils.isBiddingAd(bidBean)) {
            FeedbackDialog.showDialog(activity, bidBean.getAds().get(0));
        }
    }

    /**
     * Opens the in-app web page with the localized privacy title and the app's privacy URL.
     */
    private void openPrivacy(BidBean.AdsBean.AdAppBean adAppBean, View v) {
        Intent intent = new Intent(activity, LandingWebActivity.class);
        intent.putExtra("title", activity.getString(getStringId(activity, "saas_s_elements_privacy")));
        intent.putExtra("url", adAppBean.getPrivacyUrl());
        activity.startActivity(intent);
    }

    /**
     * Same as openPrivacy but with the permission title and URL.
     */
    private void openPermission(BidBean.AdsBean.AdAppBean adAppBean, View v) {
        Intent intent = new Intent(activity, LandingWebActivity.class);
        intent.putExtra("title", activity.getString(getStringId(activity, "saas_s_elements_permission")));
        intent.putExtra("url", adAppBean.getPermissionUrl());
        activity.startActivity(intent);
    }

    /**
     * Space for two lines of 14sp text, each rounded to whole pixels before doubling; at
     * scaledDensity 3 that is (int)(42.5) = 42, times 2 = 84.
     */
    private int getTitleTextHeight() {
        float scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
        float textSize = 14f;
        return ((int) (textSize * scaledDensity + 0.5f)) * 2;
    }

    /**
     * One line of 12sp text with a 22dp floor; at scaledDensity 3 the text is (int)(36.5) = 36,
     * and the larger of that and the 22dp value is returned.
     */
    private int getDescTextHeight() {
        float scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
        float textSize = 12f;
        int textHeight = (int) (textSize * scaledDensity + 0.5f);
        int minHeight = BidUtils.dpToPx(activity, 22);
        return Math.max(textHeight, minHeight);
    }

    /**
     * Looks up the erase view and its hint text in the already inflated layout, so it must run
     * after the bind method has inflated a layout containing those ids.
     */
    public final void initEraseView(BidBean.AdsBean.InteractionBean biInfo) {
        TextView eraseTv = findViewById(getViewId(activity, "saas_s_earase_tv"));
        eraseImageView = findViewById(getViewId(activity, "saas_s_erase_image_view"));
        // A zero value keeps the erase view's own default delay or total duration; only non-zero
        // bid values override them.
        if (biInfo.getFeedGlideDelay() != 0) {
            eraseImageView.setDelayDuration(biInfo.getFeedGlideDelay());
        }
        if (biInfo.getFeedsGlideDisplay() != 0) {
            eraseImageView.setTotalDuration(biInfo.getFeedsGlideDisplay());
        }
        eraseImageView.setOnEraseEndListener(new EraseImageView.OnEraseEndListener() {
            @Override
            public void onErasing(RectF rectF, boolean erased, boolean triggerClick) {
                // The hint text is hidden as soon as erasing starts and is shown again by
                // onEraseEnd.
                if (eraseTv != null) {
                    eraseTv.setVisibility(View.GONE);
                }
                // An erase that triggers a click is reported like a tap, with position 6 instead
                // of 0.
                if (triggerClick) {
                    handleClick(AdActionHandler.getInstance().handleClick(activity, bidBean, mediaId, slotId, uuid), 6);
                }
            }

            @Override
            public void onEraseEnd() {
                // The end callback marks the erase as done; release is the only place shown that
                // clears it.
                eraseDone = true;
                if (eraseTv != null) {
                    eraseTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                // The erase view supplies its own touch points, so click tracking uses the erase
                // gesture coordinates.
                upX = x;
                upY = y;
            }

            @Override
            public void onTouchDown(float x, float y) {
                downX = x;
                downY = y;
            }
        });
    }

    /*
     * Single image with title and description
     */
    public final void bindLirtTemplate() {
        // Validates the bid, fills one image with title and desc, sizes the root from the image
        // aspect ratio and wires the click and close actions; any missing image or thrown
        // exception leaves rendered false.
        try {
            // A bid that fails isValidBid ends rendering before any layout is inflated, so the
            // view stays empty.
            if (!BidUtils.isValidBid(bidBean)) {
                rendered = false;
                StarsLog.e("lirt adm data error");
                return;
            }

            BidBean.AdsBean.CreativeBean.AdmBean.ImgBean imgBean = bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0);
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean titBean = bidBean.getAds().get(0).getCreative().getAdm().getTitle();
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean desBean = bidBean.getAds().get(0).getCreative().getAdm().getDesc();
            String imageUrl = imgBean.getUrl();
            String titleText, mainTitle = "", mainDesc = "";
            // With both texts the title and desc views each get their own; with only one, it goes
            // to the title view and desc stays empty.
            if (titBean != null && desBean != null) {
                mainTitle = titBean.getText();
                mainDesc = desBean.getText();
            } else if (titBean != null){
                mainTitle = titBean.getText();
            } else if (desBean != null){
                mainTitle = desBean.getText();
            }
            // The layout is inflated into this FrameLayout, so the ids below are searched in that
            // subtree.
            LayoutInflater.from(activity).inflate(getXmlPullParser(activity, "saas_s_express_ad_lirt_view"), this, true);

            LinearLayout root = findViewById(getViewId(activity, "saas_s_express_lirt_root"));
            // The feedback id is built from the layout name, here saas_s_express_lirt_feedback; a
            // missing id makes findViewById return null and the call throws into the catch.
            bindFeedbackButton("lirt");
            ImageView iv = findViewById(getViewId(activity, "saas_s_express_lirt_iv"));
            TextView title = findViewById(getViewId(activity, "saas_s_express_lirt_title"));
            TextView desc = findViewById(getViewId(activity, "saas_s_express_lirt_desc"));
            ImageView close = findViewById(getViewId(activity, "saas_s_express_lirt_close"));

            // The root is at most width / 2.4 high; with known image size the image takes three
            // tenths of the width, for example width 1080 gives cap 450 and image width 324, and a
            // 600x400 image gives 400 / 600 * 324 = 216, so the root is 216.
            int rootHeight = (int) (width / 2.4F);
            if (imgBean.getWidth() != 0 && imgBean.getHeight() != 0) {
                float imgWidth = width / 10F * 3F;
                float imgHeight = imgBean.getHeight() * 1.0F / imgBean.getWidth() * imgWidth;
                rootHeight = (int) Math.min(imgHeight, rootHeight);
            }
            // -1 is MATCH_PARENT, so the root spans the full width and only its height is fixed.
            root.setLayoutParams(new LayoutParams(-1, rootHeight));

            // Images are only read from cache here; a URL that was not cached beforehand fails the
            // render.
            byte[] imageBytes = ResourceFileCache.getInstance().readCachedBytes(imageUrl, ResourceType.IMAGE);

            if (imageBytes == null) {
                rendered = false;
                StarsLog.e("lirt a is null");
                return;
            }

            Drawable drawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
            iv.setImageDrawable(drawable);
            titleText = mainTitle;
            title.setText(titleText);
            desc.setText(mainDesc);

            // Records touch points for click tracking and returns false so the root's click
            // listener still receives the tap.
            root.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();
                    }
                    return false;
                }
            });

            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Download ads open the landing page from the root; other ads resolve the
                    // landing URL and report the click with position 0.
                    if (isAppDownload) {
                        openLandingPage(playType, root);
                    } else {
                        performClick(NativeExpressAdView.this, 0);
                    }
                }
            });
            // Closing goes through the listener cast to AdEndHandler.
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AdEndHandler) adListener).onClose();
                }
            });

            // Set only after every view is filled and every listener is in place.
            rendered = true;
        } catch (Exception e) {
            rendered = false;
            StarsLog.e(e);
        }
    }


    /*
     * Single image with title and description
     */
    public final void bindLtriTemplate() {
        // Follows the same steps and height rules as bindLirtTemplate, using the ltri layout and
        // ids instead.
        try {
            if (!BidUtils.isValidBid(bidBean)) {
                rendered = false;
                StarsLog.e("ltri adm data error");
                return;
            }

            BidBean.AdsBean.CreativeBean.AdmBean.ImgBean imgBean = bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0);
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean titBean = bidBean.getAds().get(0).getCreative().getAdm().getTitle();
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean desBean = bidBean.getAds().get(0).getCreative().getAdm().getDesc();
            String imageUrl = imgBean.getUrl();
            String titleText, mainTitle = "", mainDesc = "";
            if (titBean != null && desBean != null) {
                mainTitle = titBean.getText();
                mainDesc = desBean.getText();
            } else if (titBean != null){
                mainTitle = titBean.getText();
            } else if (desBean != null){
                mainTitle = desBean.getText();
            }
            LayoutInflater.from(activity).inflate(getXmlPullParser(activity, "saas_s_express_ad_ltri_view"), this, true);

            LinearLayout root = findViewById(getViewId(activity, "saas_s_express_ltri_root"));
            bindFeedbackButton("ltri");
            ImageView iv = findViewById(getViewId(activity, "saas_s_express_ltri_iv"));
            TextView title = findViewById(getViewId(activity, "saas_s_express_ltri_title"));
            TextView desc = findViewById(getViewId(activity, "saas_s_express_ltri_desc"));
            ImageView close = findViewById(getViewId(activity, "saas_s_express_ltri_close"));

            // The same cap of width / 2.4 and three-tenths image width apply as in the lirt
            // layout.
            int rootHeight = (int) (width / 2.4F);
            if (imgBean.getWidth() != 0 && imgBean.getHeight() != 0) {
                float imgWidth = width / 10F * 3F;
                float imgHeight = imgBean.getHeight() * 1.0F / imgBean.getWidth() * imgWidth;
                rootHeight = (int) Math.min(imgHeight, rootHeight);
            }
            root.setLayoutParams(new LayoutParams(-1, rootHeight));

            byte[] imageBytes = ResourceFileCache.getInstance().readCachedBytes(imageUrl, ResourceType.IMAGE);

            if (imageBytes == null) {
                rendered = false;
                StarsLog.e("ltri a is null");
                return;
            }

            Drawable drawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
            iv.setImageDrawable(drawable);
            titleText = mainTitle;
            title.setText(titleText);
            desc.setText(mainDesc);

            root.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();
                    }
                    return false;
                }
            });

            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAppDownload) {
                        openLandingPage(playType, root);
                    } else {
                        performClick(NativeExpressAdView.this, 0);
                    }
                }
            });
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AdEndHandler) adListener).onClose();
                }
            });

            rendered = true;
        } catch (Exception e) {
            rendered = false;
            StarsLog.e(e);
        }
    }

    /**
     * Big-image layout that switches to the erase view when the bid's interaction asks for it, or
     * to the video stubs when a video URL is present, otherwise shows the cached image; title
     * only, no desc.
     */
    public final void bindBiTemplate() {
        try {
            if (!BidUtils.isValidBid(bidBean)) {
                rendered = false;
                StarsLog.e("bi adm data error");
                return;
            }
            BidBean.AdsBean.CreativeBean.AdmBean.ImgBean imgBean = bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0);
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean titBean = bidBean.getAds().get(0).getCreative().getAdm().getTitle();
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean desBean = bidBean.getAds().get(0).getCreative().getAdm().getDesc();

            String imageUrl = imgBean.getUrl();
            // Title wins, desc is the fallback, and with neither the title stays empty.
            String titleText, mainTitle = "";
            if (titBean != null) {
                mainTitle = titBean.getText();
            } else if (desBean != null) {
                mainTitle = desBean.getText();
            }
            LayoutInflater.from(activity).inflate(getXmlPullParser(activity, "saas_s_express_ad_bi_view"), this, true);

            LinearLayout root = findViewById(getViewId(activity, "saas_s_express_bi_root"));
            FrameLayout imageFrame = findViewById(getViewId(activity, "saas_s_express_bi_image_view"));
            TextView title = findViewById(getViewId(activity, "saas_s_express_bi_title"));
            ImageView icon = findViewById(getViewId(activity, "saas_s_express_bi_icon"));
            ImageView close = findViewById(getViewId(activity, "saas_s_express_bi_close"));

            // 判断是否为挖孔形式广告
            boolean isInteractive = false;
            boolean isVideo = false;
            BidBean.AdsBean.InteractionBean intBean = null;
            // Erase mode takes priority, so a bid with both erase interaction and video is shown
            // as the erase layout and the video is not bound.
            if (bidBean.getAds().get(0).getInteraction() != null
                    && bidBean.getAds().get(0).getInteraction().isFeedGlide()) {
                isInteractive = true;
                intBean = bidBean.getAds().get(0).getInteraction();
            }
            if (isInteractive) {
                initEraseView(intBean);
            } else {
                // hasVideo is checked before indexing the video list, and an empty first video URL
                // keeps the image layout.
                if (BidUtils.hasVideo(bidBean) && !TextUtils.isEmpty(bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl())) {
                    isVideo = true;
                    icon.setVisibility(View.VISIBLE);
                    imageFrame.setVisibility(View.GONE);
                    // bi hides the action bar, and its feedback button keeps the "bi" id because
                    // it is bound after this call either way.
                    bindVideoTemplate("bi", icon, true);
                    if (!rendered) {
                        return;
                    }
                }
            }
            bindFeedbackButton("bi");
            // The cap is twice the width; example width 1080 gives cap 2160, and a 1280x720 image
            // gives 720 / 1280 * 1080 = 607.5 plus two title lines of 84 at scaledDensity 3, so
            // the root is 691.
            int rootHeight = (int) (width / 0.5F);
            if (imgBean.getWidth() != 0 && imgBean.getHeight() != 0) {
                float imgHeight = imgBean.getHeight() * 1.0F / imgBean.getWidth() * width;
                float minHeight = Math.min(imgHeight + getTitleTextHeight(), rootHeight);
                rootHeight = (int) minHeight;
            }
            root.setLayoutParams(new LayoutParams(-1, rootHeight));

            // 非视频
            if (!isVideo) {
                // In the image path the image is required; a cache miss fails the render after the
                // root size has already been set.
                ImageView iv = findViewById(getViewId(activity, "saas_s_express_bi_iv"));

                byte[] imageBytes = ResourceFileCache.getInstance().readCachedBytes(imageUrl, ResourceType.IMAGE);
                if (imageBytes == null) {
                    rendered = false;
                    StarsLog.e("bi a is null");
                    return;
                }

                Drawable drawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                iv.setImageDrawable(drawable);
            } else {
                // The video path skips the image and passes mode 3 to the player set up by
                // bindVideoTemplate.
                videoView.setMode(3);
            }
            titleText = mainTitle;
            title.setText(titleText);

            root.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();
                    }
                    return false;
                }
            });

            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAppDownload) {
                        openLandingPage(playType, root);
                    } else {
                        performClick(NativeExpressAdView.this, 0);
                    }
                }
            });
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AdEndHandler) adListener).onClose();
                }
            });

            rendered = true;
        } catch (Exception e) {
            rendered = false;
            StarsLog.e(e);
        }
    }

    /*
     * Three images with title and description
     */
    public final void bindGiTemplate() {
        // Three-image layout with title and desc; fewer than three images are padded by repeating
        // the first image.
        try {
            if (!BidUtils.isValidBid(bidBean)) {
                rendered = false;
                StarsLog.e("gi adm data error");
                return;
            }

            List<BidBean.AdsBean.CreativeBean.AdmBean.ImgBean> imgBeans = bidBean.getAds().get(0).getCreative().getAdm().getImgs();
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean titBean = bidBean.getAds().get(0).getCreative().getAdm().getTitle();
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean desBean = bidBean.getAds().get(0).getCreative().getAdm().getDesc();

            String mainTitle = "", mainDesc = "";
            if (titBean != null && desBean != null) {
                mainTitle = titBean.getText();
                mainDesc = desBean.getText();
            } else if (titBean != null) {
                mainTitle = titBean.getText();
            } else if (desBean != null) {
                mainTitle = desBean.getText();
            }
            LayoutInflater.from(activity).inflate(getXmlPullParser(activity, "saas_s_express_ad_gi_view"), this, true);

            LinearLayout root = findViewById(getViewId(activity, "saas_s_express_gi_root"));
            bindFeedbackButton("gi");
            ImageView iv1 = findViewById(getViewId(activity, "saas_s_express_gi_iv1"));
            ImageView iv2 = findViewById(getViewId(activity, "saas_s_express_gi_iv2"));
            ImageView iv3 = findViewById(getViewId(activity, "saas_s_express_gi_iv3"));
            TextView title = findViewById(getViewId(activity, "saas_s_express_gi_title"));
            TextView desc = findViewById(getViewId(activity, "saas_s_express_gi_desc"));
            ImageView close = findViewById(getViewId(activity, "saas_s_express_gi_close"));

            // Example width 1080: the cap is 540, each image is 360 wide, and a 300x200 first
            // image gives 240, plus 84 of title and the desc line height at scaledDensity 3, and
            // the smaller of that sum and 540 is used.
            int rootHeight = (int) (width / 2f);
            BidBean.AdsBean.CreativeBean.AdmBean.ImgBean firstImgBean = imgBeans.get(0);
            if (firstImgBean.getWidth() != 0 && firstImgBean.getHeight() != 0) {
                float imgWidth = width * 1.0f / 3;
                float imgHeight = firstImgBean.getHeight() * 1.0F / firstImgBean.getWidth() * imgWidth;
                rootHeight = (int) Math.min(getTitleTextHeight() + getDescTextHeight() + imgHeight, rootHeight);
            }
            root.setLayoutParams(new LayoutParams(-1, rootHeight));

            // Holds cached bytes for each image URL in order; a cache miss adds null, which makes
            // decoding throw and the catch marks the render failed.
            ArrayList<byte[]> list = new ArrayList<>();
            if (imgBeans.isEmpty()) {
                rendered = false;
                StarsLog.e("gi list is empty");
                return;
            }

            for (BidBean.AdsBean.CreativeBean.AdmBean.ImgBean imgBean : imgBeans) {
                list.add(ResourceFileCache.getInstance().readCachedBytes(imgBean.getUrl(), ResourceType.IMAGE));
            }

            // Short lists get three more copies of the first image, so one image fills all three
            // views and two images show as first, second, first.
            if (imgBeans.size() < 3) {
                list.add(ResourceFileCache.getInstance().readCachedBytes(imgBeans.get(0).getUrl(), ResourceType.IMAGE));
                list.add(ResourceFileCache.getInstance().readCachedBytes(imgBeans.get(0).getUrl(), ResourceType.IMAGE));
                list.add(ResourceFileCache.getInstance().readCachedBytes(imgBeans.get(0).getUrl(), ResourceType.IMAGE));
            }

            ArrayList<Drawable> images = new ArrayList<>();
            // Every collected entry is decoded, padding included, so three images decode exactly
            // three drawables and one image decodes four.
            for (byte[] ba : list) {
                images.add(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(ba, 0, ba.length)));
            }

            // Only the first three drawables are shown; extra images in a longer list are decoded
            // but not displayed.
            iv1.setImageDrawable(images.get(0));
            iv2.setImageDrawable(images.get(1));
            iv3.setImageDrawable(images.get(2));
            title.setText(mainTitle);
            desc.setText(mainDesc);

            root.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();
                    }
                    return false;
                }
            });

            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAppDownload) {
                        openLandingPage(playType, root);
                    } else {
                        performClick(NativeExpressAdView.this, 0);
                    }
                }
            });
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AdEndHandler) adListener).onClose();
                }
            });

            rendered = true;
        } catch (Exception e) {
            rendered = false;
            StarsLog.e(e);
        }
    }

    /**
     * Title, image and desc layout that can switch to the erase view or the video stubs; in the
     * video path the image frame and bottom bar are hidden, and the video layout's own close
     * button replaces this layout's.
     */
    private void bindTibtTemplate() {
        try {
            if (!BidUtils.isValidBid(bidBean)) {
                rendered = false;
                StarsLog.e("tibt adm data error");
                return;
            }
            BidBean.AdsBean.CreativeBean.AdmBean.ImgBean imgBean = bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0);
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean titBean = bidBean.getAds().get(0).getCreative().getAdm().getTitle();
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean desBean = bidBean.getAds().get(0).getCreative().getAdm().getDesc();

            String imageUrl = imgBean.getUrl();
            String titleText, mainTitle = "", mainDesc = "";
            if (titBean != null && desBean != null) {
                mainTitle = titBean.getText();
                mainDesc = desBean.getText();
            } else if (titBean != null) {
                mainTitle = titBean.getText();
            } else if (desBean != null) {
                mainTitle = desBean.getText();
            }
            LayoutInflater.from(activity).inflate(getXmlPullParser(activity, "saas_s_express_ad_tibt_view"), this, true);

            LinearLayout root = findViewById(getViewId(activity, "saas_s_express_tibt_root"));
            FrameLayout imageFrame = findViewById(getViewId(activity, "saas_s_express_tibt_image_view"));
            LinearLayout bottomFrame = findViewById(getViewId(activity, "saas_s_express_tibt_bottom"));
            TextView title = findViewById(getViewId(activity, "saas_s_express_tibt_title"));
            ImageView icon = findViewById(getViewId(activity, "saas_s_express_tibt_icon"));
            ImageView iv = findViewById(getViewId(activity, "saas_s_express_tibt_iv"));
            TextView desc = findViewById(getViewId(activity, "saas_s_express_tibt_desc"));
            ImageView close = findViewById(getViewId(activity, "saas_s_express_tibt_close"));

            // 判断是否为挖孔形式广告
            boolean isInteractive = false;
            boolean isVideo = false;
            BidBean.AdsBean.InteractionBean intBean = null;
            if (bidBean.getAds().get(0).getInteraction() != null
                    && bidBean.getAds().get(0).getInteraction().isFeedGlide()) {
                isInteractive = true;
                intBean = bidBean.getAds().get(0).getInteraction();
            }
            if (isInteractive) {
                initEraseView(intBean);
            } else {
                // Same check as the other layouts: a video with a non-empty first URL switches to
                // the video stubs, and the icon view becomes the shop icon.
                if (BidUtils.hasVideo(bidBean) && !TextUtils.isEmpty(bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl())) {
                    isVideo = true;
                    icon.setVisibility(View.VISIBLE);
                    imageFrame.setVisibility(View.GONE);
                    // The bottom bar holds this layout's desc and close, so it is hidden for video
                    // and those views are left unbound.
                    bottomFrame.setVisibility(View.GONE);
                    bindVideoTemplate("tibt", icon, false);
                    if (!rendered) {
                        return;
                    }
                }
            }
            // The video layout carries its own feedback button in the bottom bar
            bindFeedbackButton(isVideo ? "bottom" : "tibt");

            // 非视频
            if (!isVideo) {
                // Only the image path sets a height: the cap is width / 0.9, for example 1200 for
                // width 1080, and a 16:9 image gives 607.5 plus title and desc heights when that
                // sum is smaller.
                int rootHeight = (int) (width / 0.9F);
                if (imgBean.getWidth() != 0 && imgBean.getHeight() != 0) {
                    float imgHeight = imgBean.getHeight() * 1.0F / imgBean.getWidth() * width;
                    rootHeight = (int) Math.min(getTitleTextHeight() + getDescTextHeight() + imgHeight, rootHeight);
                }

                root.setLayoutParams(new LayoutParams(-1, rootHeight));

                byte[] imageBytes = ResourceFileCache.getInstance().readCachedBytes(imageUrl, ResourceType.IMAGE);
                if (imageBytes == null) {
                    rendered = false;
                    StarsLog.e("tibt a is null");
                    return;
                }
                Drawable drawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                iv.setImageDrawable(drawable);

                desc.setText(mainDesc);
                // The close listener is bound only here, because in the video path this close
                // button sits in the hidden bottom bar.
                close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((AdEndHandler) adListener).onClose();
                    }
                });
            }
            // The title is set in both paths, because the title view stays visible over the video.
            titleText = mainTitle;
            title.setText(titleText);

            root.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();
                    }
                    return false;
                }
            });

            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAppDownload) {
                        openLandingPage(playType, root);
                    } else {
                        performClick(NativeExpressAdView.this, 0);
                    }
                }
            });

            rendered = true;
        } catch (Exception e) {
            rendered = false;
            StarsLog.e(e);
        }
    }

    /**
     * Title-over-image layout; the video path restyles the title background, hides the image frame
     * and bottom bar and uses the video stubs, while the close button here is bound in both paths.
     */
    private void bindTfiTemplate() {
        try {
            if (!BidUtils.isValidBid(bidBean)) {
                rendered = false;
                StarsLog.e("tfi adm data error");
                return;
            }

            BidBean.AdsBean.CreativeBean.AdmBean.ImgBean imgBean = bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0);
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean titBean = bidBean.getAds().get(0).getCreative().getAdm().getTitle();
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean desBean = bidBean.getAds().get(0).getCreative().getAdm().getDesc();
            String imageUrl = imgBean.getUrl();
            // Title wins, desc is the fallback, and the text stays empty with neither.
            String titleText = "";
            if (titBean != null) {
                titleText = titBean.getText();
            } else if (desBean != null) {
                titleText = desBean.getText();
            }
            LayoutInflater.from(activity).inflate(getXmlPullParser(activity, "saas_s_express_ad_tfi_view"), this, true);

            LinearLayout root = findViewById(getViewId(activity, "saas_s_express_tfi_root"));
            FrameLayout imageFrame = findViewById(getViewId(activity, "saas_s_express_tfi_image_view"));
            FrameLayout bottomFrame = findViewById(getViewId(activity, "saas_s_express_tfi_bottom"));
            View titleBg = findViewById(getViewId(activity, "saas_s_express_tfi_title_bg"));
            TextView title = findViewById(getViewId(activity, "saas_s_express_tfi_title"));
            ImageView icon = findViewById(getViewId(activity, "saas_s_express_tfi_icon"));
            ImageView close = findViewById(getViewId(activity, "saas_s_express_tfi_close"));

            // 判断是否为挖孔形式广告
            boolean isInteractive = false;
            boolean isVideo = false;
            BidBean.AdsBean.InteractionBean intBean = null;
            if (bidBean.getAds().get(0).getInteraction() != null
                    && bidBean.getAds().get(0).getInteraction().isFeedGlide()) {
                isInteractive = true;
                intBean = bidBean.getAds().get(0).getInteraction();
            }
            if (isInteractive) {
                initEraseView(intBean);
            } else {
                if (BidUtils.hasVideo(bidBean) && !TextUtils.isEmpty(bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl())) {
                    isVideo = true;
                    // The title background changes to a round drawable only when a video replaces
                    // the image.
                    titleBg.setBackgroundResource(getDrawableId(activity, "saas_s_tif_title_round_bg"));
                    icon.setVisibility(View.VISIBLE);
                    imageFrame.setVisibility(View.GONE);
                    bottomFrame.setVisibility(View.GONE);
                    bindVideoTemplate("tfi", icon, false);
                    if (!rendered) {
                        return;
                    }
                }
            }
            // The video layout carries its own feedback button in the bottom bar
            bindFeedbackButton(isVideo ? "bottom" : "tfi");

            if (!isVideo) {
                // The cap equals the width, and the image height plus one desc line is used when
                // smaller; example width 1080 with a 16:9 image gives 607.5 plus the desc height.
                int rootHeight = (int) (width / 1.0F);
                if (imgBean.getWidth() != 0 && imgBean.getHeight() != 0) {
                    float imgHeight = imgBean.getHeight() * 1.0F / imgBean.getWidth() * width;
                    rootHeight = (int) Math.min(getDescTextHeight() + imgHeight, rootHeight);
                }

                root.setLayoutParams(new LayoutParams(-1, rootHeight));
                ImageView iv = findViewById(getViewId(activity, "saas_s_express_tfi_iv"));

                byte[] imageBytes = ResourceFileCache.getInstance().readCachedBytes(imageUrl, ResourceType.IMAGE);

                if (imageBytes == null) {
                    rendered = false;
                    StarsLog.e("tfi a is null");
                    return;
                }

                Drawable drawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                iv.setImageDrawable(drawable);
            }

            title.setText(titleText);

            root.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();
                    }
                    return false;
                }
            });

            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAppDownload) {
                        openLandingPage(playType, root);
                    } else {
                        performClick(NativeExpressAdView.this, 0);
                    }
                }
            });
            // Unlike tibt and ttbi, this close button is wired even in the video path.
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AdEndHandler) adListener).onClose();
                }
            });

            rendered = true;
        } catch (Exception e) {
            rendered = false;
            StarsLog.e(e);
        }
    }

    /**
     * Title-then-image layout, the fallback when no style is configured or recognized; the video
     * path hides the image frame and bottom bar, and close is wired only when the image is shown.
     */
    private void bindTtbiTemplate() {
        try {
            if (!BidUtils.isValidBid(bidBean)) {
                rendered = false;
                StarsLog.e("ttbi adm data error");
                return;
            }

            BidBean.AdsBean.CreativeBean.AdmBean.ImgBean imgBean = bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0);
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean titBean = bidBean.getAds().get(0).getCreative().getAdm().getTitle();
            BidBean.AdsBean.CreativeBean.AdmBean.TitleBean desBean = bidBean.getAds().get(0).getCreative().getAdm().getDesc();
            String imageUrl = imgBean.getUrl();
            // Title wins, desc is the fallback; this layout shows no separate desc text.
            String titleText, mainTitle = "";
            if (titBean != null) {
                mainTitle = titBean.getText();
            } else if (desBean != null) {
                mainTitle = desBean.getText();
            }
            LayoutInflater.from(activity).inflate(getXmlPullParser(activity, "saas_s_express_ad_ttbi_view"), this, true);

            LinearLayout root = findViewById(getViewId(activity, "saas_s_express_ttbi_root"));
            FrameLayout imageFrame = findViewById(getViewId(activity, "saas_s_express_ttbi_image_view"));
            LinearLayout bottomFrame = findViewById(getViewId(activity, "saas_s_express_ttbi_bottom"));
            TextView title = findViewById(getViewId(activity, "saas_s_express_ttbi_title"));
            ImageView icon = findViewById(getViewId(activity, "saas_s_express_ttbi_icon"));

            // 判断是否为挖孔形式广告
            boolean isInteractive = false;
            boolean isVideo = false;
            BidBean.AdsBean.InteractionBean intBean = null;
            if (bidBean.getAds().get(0).getInteraction() != null
                    && bidBean.getAds().get(0).getInteraction().isFeedGlide()) {
                isInteractive = true;
                intBean = bidBean.getAds().get(0).getInteraction();
            }
            if (isInteractive) {
                initEraseView(intBean);
            } else {
                if (BidUtils.hasVideo(bidBean) && !TextUtils.isEmpty(bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl())) {
                    isVideo = true;
                    icon.setVisibility(View.VISIBLE);
                    imageFrame.setVisibility(View.GONE);
                    bottomFrame.setVisibility(View.GONE);
                    bindVideoTemplate("ttbi", icon, false);
                    if (!rendered) {
                        return;
                    }
                }
            }
            // The video layout carries its own feedback button in the bottom bar
            bindFeedbackButton(isVideo ? "bottom" : "ttbi");

            // The image path uses the same cap of width / 0.9 and the same title-plus-desc
            // allowance as tibt.
            if (!isVideo) {
                int rootHeight = (int) (width / 0.9F);
                if (imgBean.getWidth() != 0 && imgBean.getHeight() != 0) {
                    float imgHeight = imgBean.getHeight() * 1.0F / imgBean.getWidth() * width;
                    rootHeight = (int) Math.min(getTitleTextHeight() + getDescTextHeight() + imgHeight, rootHeight);
                }
                root.setLayoutParams(new LayoutParams(-1, rootHeight));

                ImageView iv = findViewById(getViewId(activity, "saas_s_express_ttbi_iv"));
                // The close view is looked up only in the image path, so in the video path closing
                // relies on the bottom close bound by bindVideoTemplate.
                ImageView close = findViewById(getViewId(activity, "saas_s_express_ttbi_close"));

                byte[] imageBytes = ResourceFileCache.getInstance().readCachedBytes(imageUrl, ResourceType.IMAGE);

                if (imageBytes == null) {
                    rendered = false;
                    StarsLog.e("ttbi a is null");
                    return;
                }

                Drawable drawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                iv.setImageDrawable(drawable);
                close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((AdEndHandler) adListener).onClose();
                    }
                });
            }
            titleText = mainTitle;
            title.setText(titleText);

            root.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();
                    }
                    return false;
                }
            });

            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAppDownload) {
                        openLandingPage(playType, root);
                    } else {
                        performClick(NativeExpressAdView.this, 0);
                    }
                }
            });

            rendered = true;
        } catch (Exception e) {
            rendered = false;
            StarsLog.e(e);
        }

    }

    /*
     * 执行广告点击动作
     */
    public final void handleClick(String url, int clickPosition) {
        // Every path logs the click, but tracking and listener callbacks run only after the view
        // has been exposed.
        StarsLog.i(slotId, "native express view click");
        // A click before onAttachedToWindow, or after release, is ignored entirely, including
        // click tracking.
        if (exposed) {
            // The listener hears only RTA bids, and for those either every click when the slot has
            // the limit flag, or just the first click when it does not; click tracking below runs
            // for every exposed click.
            if (BidHelper.isRta(bidBean)
                    && (BidHelper.isLimit(slotConfig) || (!BidHelper.isLimit(slotConfig) && !clicked))) {
                if (adListener != null) {
                    AdEndHandler handler = (AdEndHandler) adListener;
                    StarsLog.i(handler.adImpl.slotId, "native express ad click");
                    StarsNativeExpressAd.NativeExpressAdListener expressAdListener = handler.adImpl.expressAdListener;
                    if (expressAdListener != null) {
                        expressAdListener.onNativeExpressAdClick();
                    }
                }
            }
            // Marking clicked after the listener check means the first click on a slot without the
            // limit flag still notifies.
            clicked = true;
            // The first click stops the exposure timer so it cannot run after the user has
            // interacted.
            if (exposureTimer != null) {
                exposureTimer.reset();
                exposureTimer = null;
            }

            // 上报点击监测
            if (BidUtils.hasEvents(bidBean)) {
                // The tracked click carries the latest down and up coordinates and the click
                // position, 0 for taps and 6 for erase clicks.
                EventTracker.reportClick(dspType, bidBean.getAds().get(0).getEvents().getClickUrls(), downX, downY, upX, upY, clickPosition);
            }
            // 埋点
            StatisticsImpl.getInstance().sendBuriedData("native_express_do_click_action",
                    new BuriedDataBuilder(mediaId, slotId, uuid).setClickPosition(downX, downY, url));

        }
    }

    /**
     * Binds the feedback dialog to the view with id saas_s_express_<adType>_feedback; the layout
     * must contain that id or the call throws, which the callers' catch turns into a failed
     * render.
     */
    public final void bindFeedbackButton(String adType) {
        findViewById(getViewId(activity, "saas_s_express_" + adType + "_feedback"))
                .setOnClickListener(this::showFeedbackDialog);
    }

    /**
     * Resolves the landing action through AdActionHandler with the view's tracking ids, then
     * reports the click with the resulting URL.
     */
    private void performClick(NativeExpressAdView view, int clickPosition) {
        view.handleClick(AdActionHandler.getInstance().handleClick(view.activity, view.bidBean, view.mediaId, view.slotId, view.uuid), clickPosition);
    }

    /**
     * Fires the show side effects the first time the view enters a window: listener callbacks,
     * visibility watchers, impression tracking, statistics and the exposure timer.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching after a detach does not report again, because showReported stays true until
        // release.
        if (!showReported) {
            StarsLog.i(slotId, "native express view show");

            if (adListener != null) {
                AdEndHandler handler = (AdEndHandler) adListener;
                StarsLog.i(handler.adImpl.slotId, "native express ad show");
                NativeExpressAdImpl adImpl = handler.adImpl;
                View expressView = adImpl.expressView;
                // The visibility task and the scroll and global layout listeners are attached to
                // the implementation's express view, and only when that view exists.
                if (expressView != null) {
                    adImpl.visibilityCheckTask = new VisibilityCheckTask(adImpl);
                    adImpl.scrollChangedListener = new ScrollChangeListener(adImpl);
                    expressView.getViewTreeObserver().addOnScrollChangedListener(adImpl.scrollChangedListener);
                    adImpl.globalLayoutListener = new DetachLayoutListener(adImpl);
                    expressView.getViewTreeObserver().addOnGlobalLayoutListener(adImpl.globalLayoutListener);
                }
                // Once shown, the ad's entry is deleted from the data helper by adImpl.adId.
                DataHelperFactory.getInstance().deleteAdById(adImpl.adId);
                StarsNativeExpressAd.NativeExpressAdListener expressAdListener = adImpl.expressAdListener;
                if (expressAdListener != null) {
                    expressAdListener.onNativeExpressAdShow();
                }
            }

            // Both flags are set before tracking, so any click after this point is reported.
            showReported = true;
            exposed = true;

            // 上报展示监测
            if (BidUtils.hasEvents(bidBean) && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getImpUrls())) {
                // A non-zero charge type with a known price reports that price; otherwise bidding
                // ads report their bid price, and other bids send no impression.
                if (slotConfig != null && slotConfig.getChargeType() != 0 && !TextUtils.isEmpty(price)) {
                    EventTracker.reportImpression(dspType, bidBean.getAds().get(0).getEvents().getImpUrls(), price);
                } else if (BidUtils.isBiddingAd(bidBean)) {
                    EventTracker.reportImpression(dspType, bidBean.getAds().get(0).getEvents().getImpUrls(), String.valueOf(bidBean.getAds().get(0).getBidPrice()));
                }
            }

            // 埋点
            StatisticsImpl.getInstance().sendBuriedData(
                    "native_express_do_show_action",
                    new BuriedDataBuilder(mediaId, slotId, uuid));

            // When enabled, a fresh timer of 3000 ms is created, or the existing one is reset, and
            // then started.
            if (BidHelper.isFcEnabled(bidBean)) {
                if (exposureTimer == null) {
                    exposureTimer = new ResetTask(this, 3000L);
                } else {
                    exposureTimer.reset();
                }
                exposureTimer.start();
            }
        }
    }

    /**
     * Empty marker type; every shown use casts the listener to AdEndHandler.
     */
    public interface EventListener {

    }
}
