/*
 * Drives each SA ad kind (splash, banner, interstitial, reward video, native express, render) end
 * to end under Robolectric against the local AdServer. Each test creates the ad through
 * SAAdManager, attaches the shared Rec recorder, loads it, and checks the chosen supplier slot and
 * price. It then shows the ad and feeds click and close through listener objects built over the
 * loader that the adapter keeps in its delegate's loaderMap. The tests reach delegate and
 * loaderMap by casting to the concrete adapter classes, so they depend on those types and fields
 * staying visible to this package. Events are compared as a whole ordered list, which checks both
 * the order and that no extra callbacks fired.
 */
package com.yd.saas.sa.api;

import adserver.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.ad.BannerListener;
import com.yd.saas.sa.ad.BannerLoader;
import com.yd.saas.sa.ad.InterstitialListener;
import com.yd.saas.sa.ad.InterstitialLoader;
import com.yd.saas.sa.ad.NativeAdEventListener;
import com.yd.saas.sa.ad.NativeAdManager;
import com.yd.saas.sa.ad.NativeExpressListener;
import com.yd.saas.sa.ad.NativeLoader;
import com.yd.saas.sa.ad.RewardAdEventListener;
import com.yd.saas.sa.ad.RewardVideoAdManager;
import com.yd.saas.sa.ad.SplashAdEventListener;
import com.yd.saas.sa.ad.SplashAdManager;
import com.yd.saas.sa.adapter.BannerAd;
import com.yd.saas.sa.adapter.InterstitialAd;
import com.yd.saas.sa.adapter.NativeExpressAd;
import com.yd.saas.sa.adapter.RenderAd;
import com.yd.saas.sa.adapter.RewardVideoAd;
import com.yd.saas.sa.adapter.SplashAd;
import com.yd.saas.sa.bean.SARenderAdBean;
import com.yd.saas.sa.ensure.AdSupplierManager;
import com.yd.saas.sa.splash.SplashAdImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Each SA ad kind loads through its third-party supplier (the Stars SDK, against the ad-server
 * stand-in) and reports to the SA listener. Exposure comes from the Stars view where it reports it
 * on show; other callbacks are fed in as the Stars SDK reports them, through the SA's Stars listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class SAAdManagerTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * JUnit 4 makes a new test instance per test method, so each test starts with an empty
     * recorder.
     */
    private final Rec rec = new Rec();

    /**
     * One recorder implements every SA listener, so the same object can be handed to any ad kind.
     * Each callback appends a fixed tag; a failure appends its code, for example "failed 9905".
     */
    static class Rec implements SAAdSplash.SASplashListener, SAAdBanner.SABannerListener,
            SAAdRewardVideo.SARewardVideoListener, SAAdInterstitial.SAInterstitialListener,
            SAAdNativeExpress.SANativeExpressListener, SAAdRender.SARenderListener {
        /**
         * Copy-on-write so the test thread can poll and read the list while callbacks append to
         * it, possibly from other threads.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailed(StarsAdError error) { events.add("failed " + error.getCode()); }
        public void onAdClick() { events.add("click"); }
        public void onAdExposure() { events.add("exposure"); }
        public void onAdClose() { events.add("close"); }
        public void onAdSkip() { events.add("skip"); }
        public void onVideoSkip() { events.add("videoSkip"); }
        public void onVideoComplete() { events.add("videoComplete"); }
        public void onAdReward() { events.add("reward"); }

        /**
         * Prefix match, so has("failed") is true whatever error code follows.
         */
        boolean has(String prefix) {
            return events.stream().anyMatch(e -> e.startsWith(prefix));
        }
    }

    @Before
    public void setUp() {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // SDK state outlives a single test, so initialisation runs only while SAAdSDK reports it
        // is not yet initialised; later tests reuse it.
        if (!SAAdSDK.isInit()) {
            // SAAdSDKTest.init returns the callback outcomes, so "[ok]" means exactly one success
            // and no error code.
            assertEquals("[ok]", SAAdSDKTest.init(SAAdSDKTest.config("00112233445566778899aabbccddeeff")).toString());
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls for at most 15 s; the assertions that follow each wait carry the actual check.
        Await.until(condition, 15000);
    }

    /**
     * Waits for either outcome so a failed load does not hold up the test for the full timeout.
     * The first event must be "loaded", and the failure message prints the whole list. The
     * adapter's ecpm and the slotId of its currentSupplier must then match the values the server
     * answers for that slot, for example 100 for 300001.
     */
    private void loaded(AdSupplierManager impl, String slot, int price) {
        waitFor(() -> rec.has("loaded") || rec.has("failed"));
        assertEquals(rec.events.toString(), "loaded", rec.events.get(0));
        assertEquals(price, impl.ecpm);
        assertEquals(slot, impl.currentSupplier.slotId);
    }

    @Test
    public void splashLoadsShowsClicksAndCloses() {
        SAAdSplash ad = SAAdManager.createSplashAd(activity, container, "300001");
        ad.setADListener(rec);
        ad.load();
        // The cast works only while createSplashAd returns a SplashAd, whose delegate holds the
        // loader map and the price.
        SplashAdImpl impl = ((SplashAd) ad).delegate;
        loaded(impl, "300001", 100);
        assertEquals(100, ad.getECPM());
        // No click or close is fed before exposure, so the recorder shows exposure came from the
        // shown view itself.
        ad.show(activity, container);
        waitFor(() -> rec.has("exposure"));
        assertTrue(container.getChildCount() > 0);
        assertTrue(rec.events.toString(), rec.has("exposure"));
        // Builds the Stars-side splash listener over the loader stored under the slot id, so click
        // and close arrive the way the Stars SDK would report them.
        SplashAdEventListener stars = new SplashAdEventListener((SplashAdManager) impl.loaderMap.get("300001"));
        stars.onSplashAdClick();
        stars.onSplashAdClose();
        // Reporting a win at price 100 must lead to a win notice whose path contains the ad id; it
        // is awaited because the request runs in the background.
        ad.doBiding(true, 100);
        waitFor(() -> Await.hitContaining("/ev/win/ad-300001"));
        assertTrue(Await.hitContaining("/ev/win/ad-300001"));
        ad.destroy();
        // destroy must take the splash view out of the container it was shown in.
        assertEquals(0, container.getChildCount());
        assertEquals("[loaded, exposure, click, close]", rec.events.toString());
    }

    @Test
    public void bannerLoadsIntoItsContainer() {
        SAAdBanner ad = SAAdManager.createBannerAd(activity, container, "300010");
        ad.setADListener(rec);
        ad.setRefreshInterval(0);
        ad.load();
        loaded(((BannerAd) ad).delegate, "300010", 200);
        ad.show();
        waitFor(() -> rec.has("exposure"));
        // The banner view must be the first child of the container given at creation.
        assertEquals(ad.getBannerAdView(), container.getChildAt(0));
        BannerLoader loader = (BannerLoader) ((BannerAd) ad).delegate.loaderMap.get("300010");
        BannerListener stars = new BannerListener(loader, loader.bannerAd);
        stars.onBannerAdClick();
        // A loss at price 300 must produce a lose notice for this ad.
        ad.doBiding(false, 300);
        waitFor(() -> Await.hitContaining("/ev/lose/ad-300010"));
        assertTrue(Await.hitContaining("/ev/lose/ad-300010"));
        // Close alone, before destroy, must already remove the banner view from the container.
        stars.onBannerAdClose();
        assertEquals(0, container.getChildCount());
        ad.destroy();
        assertEquals("[loaded, exposure, click, close]", rec.events.toString());
    }

    @Test
    public void interstitialShowsItsDialog() {
        SAAdInterstitial ad = SAAdManager.createInterstitialAd(activity, "300020");
        ad.setADListener(rec);
        ad.load();
        loaded(((InterstitialAd) ad).delegate, "300020", 300);
        ad.show(activity);
        waitFor(() -> rec.has("exposure"));
        // The interstitial has no container; exposure comes from showing it on the activity.
        InterstitialListener stars = new InterstitialListener((InterstitialLoader) ((InterstitialAd) ad).delegate.loaderMap.get("300020"));
        stars.onInterstitialAdClick();
        stars.onInterstitialAdClose();
        assertEquals("[loaded, exposure, click, close]", rec.events.toString());
    }

    @Test
    public void rewardVideoRewardsAndCloses() {
        SAAdRewardVideo ad = SAAdManager.createRewardVideoAd(activity, "300030");
        ad.setADListener(rec);
        ad.load();
        loaded(((RewardVideoAd) ad).delegate, "300030", 400);
        ad.show(activity);
        RewardVideoAdManager loader = (RewardVideoAdManager) ((RewardVideoAd) ad).delegate.loaderMap.get("300030");
        RewardAdEventListener stars = new RewardAdEventListener(loader, loader.rewardVideoAd);
        // No wait after show here: the reward video's exposure is recorded only when onAdShow is
        // fed, and it maps to the "exposure" tag.
        stars.onAdShow();
        stars.onAdClick();
        stars.onVideoComplete();
        // onRewardArrived(true) maps to the single "reward" tag.
        stars.onRewardArrived(true);
        stars.onAdClose();
        ad.destroy();
        assertEquals("[loaded, exposure, click, videoComplete, reward, close]", rec.events.toString());
    }

    @Test
    public void nativeExpressBindsIntoTheContainer() {
        SAAdNativeExpress ad = SAAdManager.createNativeExpressAd(activity, "300050");
        ad.setADListener(rec);
        // The container must be set before load and show, since show binds the express view into
        // it.
        ad.setAdContainer(container);
        ad.load();
        loaded(((NativeExpressAd) ad).delegate, "300050", 600);
        ad.show();
        waitFor(() -> rec.has("exposure"));
        assertTrue(container.getChildCount() > 0);
        NativeExpressListener stars = new NativeExpressListener((NativeLoader) ((NativeExpressAd) ad).delegate.loaderMap.get("300050"));
        stars.onNativeExpressAdClick();
        stars.onNativeExpressAdClose();
        ad.destroy();
        assertEquals(0, container.getChildCount());
        assertEquals("[loaded, exposure, click, close]", rec.events.toString());
    }

    @Test
    public void renderGivesTheMaterial() {
        SAAdRender ad = SAAdManager.createRenderAd(activity, "300040");
        ad.setADListener(rec);
        ad.load();
        loaded(((RenderAd) ad).delegate, "300040", 500);
        // The material mirrors the server's native image answer for slot 300040: title,
        // description and one image of 640 by 360.
        SARenderAdBean material = ad.getAdMaterial();
        assertEquals("Native image ad", material.getTitle().getText());
        assertEquals("A native ad with one image", material.getDesc().getText());
        SARenderAdBean.ImgBean img = material.getImgList().get(0);
        assertEquals("https://cdn.example/creative/native.png 640x360", img.getUrl() + " " + img.getWidth() + "x" + img.getHeight());
        FrameLayout own = new FrameLayout(activity);
        container.addView(own);
        // Binds into the container, passing the inner FrameLayout as the second view; exposure is
        // awaited after show.
        ad.bindView(container, own);
        ad.show();
        waitFor(() -> rec.has("exposure"));
        NativeAdEventListener stars = new NativeAdEventListener((NativeAdManager) ((RenderAd) ad).delegate.loaderMap.get("300040"));
        stars.onNativeAdClick();
        stars.onNativeAdClose();
        ad.destroy();
        assertEquals("[loaded, exposure, click, close]", rec.events.toString());

        // Clearing lets loaded() find the second ad's "loaded" at index 0 again.
        rec.events.clear();
        SAAdRender video = SAAdManager.createRenderAd(activity, "300041");
        video.setADListener(rec);
        video.load();
        loaded(((RenderAd) video).delegate, "300041", 510);
        // Slot 300041 answers with a video, whose first clip has a duration of 5.
        SARenderAdBean.VideoBean clip = video.getAdMaterial().getVideoList().get(0);
        assertEquals("https://cdn.example/creative/video.mp4 5", clip.getUrl() + " " + clip.getDuration());
    }

    @Test
    public void slotsWithoutAdFail() {
        SAAdSplash noSupplier = SAAdManager.createSplashAd(activity, container, "300099");
        noSupplier.setADListener(rec);
        noSupplier.load();
        SAAdInterstitial unknown = SAAdManager.createInterstitialAd(activity, "999999");
        unknown.setADListener(rec);
        unknown.load();
        SAAdSplash noAd = SAAdManager.createSplashAd(activity, container, "300009");
        noAd.setADListener(rec);
        noAd.load();
        // Waits for all three outcomes before reading them by index.
        waitFor(() -> rec.events.size() >= 3);
        assertEquals("[failed 9905, failed 9905]", rec.events.subList(0, 2).toString());
        assertTrue(rec.events.toString(), rec.events.get(2).startsWith("failed ") && !rec.events.get(2).equals("failed 9905"));
    }
}
