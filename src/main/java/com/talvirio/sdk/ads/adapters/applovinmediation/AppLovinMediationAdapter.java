/*
 * Bridges the SDK's mediation layer to AppLovin MAX for banner, MREC, interstitial, rewarded video
 * and custom native ads, optionally adding an Amazon APS bid before each banner, MREC or first
 * interstitial load. Each load call creates or reuses a MAX ad object, attaches a listener, and on
 * success stores the object in a map keyed by the SDK's ad id; the matching show, availability and
 * destroy calls later look the object up by that id. Every callback to SDK listeners is posted to
 * a main-looper Handler that is created lazily wherever it is first needed. Ad objects for
 * interstitials and rewarded videos are cached per placement id, while loaded results are cached
 * per ad id, so one placement object can serve several ad ids over time.
 */
package com.talvirio.sdk.ads.adapters.applovinmediation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLovinMediationAdapter extends AbstractAdapter implements MediationBannerAd, MediationInterstitialAd,
        MediationRewardedVideoAd, MediationNativeAd {

    private static final String TAG = "MediationAppLovinAdapter";

    /**
     * Main-thread handler used to post every listener callback; it stays null until an init method
     * or a delivery helper creates it, which is why nearly every path checks it first.
     */
    private Handler appLovinHandler;

    /**
     * Ad ids whose banner load has already been reported; once present, later load or failure
     * events for the same id are ignored.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();
    /**
     * Ad ids whose banner failure has already been reported, so a second failure event for that id
     * does not call the listener again.
     */
    private Map<String, Boolean> bannerErrorCallback = new HashMap<>();

    /**
     * One native loader shared by all native loads of this adapter; its listener and revenue
     * listener are replaced on each load or show, so only the latest ones receive events.
     */
    private MaxNativeAdLoader nativeAdLoader;

    private static MaxInterstitialAd interstitialAd;//applovin interstitial ad

    private static boolean isLoadCallBack;

    //Loaded AppLovin ads, keyed by ad id
    private Map<String, MaxAdView> bannerViews = new HashMap<>();
    /**
     * Interstitials that have finished loading, keyed by ad id; show and availability checks read
     * from here.
     */
    private Map<String, MaxInterstitialAd> interstitialAds = new HashMap<>();
    /**
     * Reusable interstitial objects keyed by placement id, so repeated loads for one placement
     * reuse the same MAX object instead of creating a new one.
     */
    private Map<String, MaxInterstitialAd> interstitialAdObjMap = new HashMap<>();

    /**
     * Show listeners registered by showInterstitialAd, keyed by ad id; display, click, failure and
     * close callbacks look them up here at the moment they run.
     */
    private Map<String, OnInterstitialShowListener> interstitialShowListenerMap = new HashMap<>();

    /**
     * Gate that allows one rewarded video cycle at a time: set when a load starts and cleared on
     * load failure, display failure, close, a missing ad at show time, a not-ready availability
     * check, or a reset.
     */
    private boolean rewardedVideoLimit = false;

    /**
     * Rewarded ads that have finished loading, keyed by ad id, read by showRewardedVideo and
     * isRewardedVideoAvailable.
     */
    private Map<String, MaxRewardedAd> rewardedVideoAds = new HashMap<>();
    /**
     * Rewarded ad objects keyed by placement id so a placement's instance is fetched from MAX once
     * and then reused.
     */
    private Map<String, MaxRewardedAd> rewardedAdObjMap = new HashMap<>();

    /**
     * Rendered native views keyed by ad id; presence here is what isNativeAdValid reports.
     */
    private Map<String, MaxNativeAdView> nativeAdViews = new HashMap<>();

    /**
     * Show listener from the most recent showNativeAd call; native clicks are routed to it
     * regardless of which ad was clicked.
     */
    private OnNativeShowListener nativeShowListener;

    /**
     * Raw MAX native ads keyed by ad id, kept so destroyNativeAd can hand the exact ad back to the
     * loader for destruction.
     */
    private Map<String, MaxAd> maxAds = new HashMap<>();

    public AppLovinMediationAdapter(String name) {
        super(name);
    }

    //Creates the adapter only when the AppLovin SDK is present
    public static AppLovinMediationAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.applovin.sdk.AppLovinSdk")) {
            return new AppLovinMediationAdapter(adapterName);
        }
        // Callers receive null when the class check fails and must treat this network as
        // unavailable.
        return null;

    }

    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener videoPlacementAvailableListener) {
        // APS and OpenWrap are configured before MAX initialization, so their settings are already
        // in place when MAX starts.
        initAPS(context);
        setPubmaticConfig(context);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        // Initialization and the mute setting run only while the SDK reports itself not enabled,
        // so repeated init calls do not initialize it again.
        if (!AppLovinSdk.getInstance(context).isEnabled()) {
            errorLog("adapter init");
            AppLovinSdk.initializeSdk(context);
            AppLovinSdk.getInstance(context).getSettings().setMuted(isMuted());
        }
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    protected void initForResult(Context context, AdUnitEntity adUnitEntity, OnAdapterInitListener onAdapterInitListener) {
        initAPS(context);
        setPubmaticConfig(context);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        if (!AppLovinSdk.getInstance(context).isEnabled()) {
            errorLog("adapter init");
            AppLovinSdk.initializeSdk(context);
            errorLog("adapter init finish");
            if (onAdapterInitListener != null) {
                onAdapterInitListener.onInitSuccess();
            }
            AppLovinSdk.getInstance(context).getSettings().setMuted(isMuted());
            // Verbose SDK logging is tied to this adapter's own logging switch and is only set on
            // the first initialization.
            if (logable()) {
                AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(true);
            }
        } else {
            if (onAdapterInitListener != null) {
                onAdapterInitListener.onInitSuccess();
            }
        }
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Registers the app's store page URL, built from the package name, with OpenWrap; any
     * exception, such as a malformed URL, is printed and otherwise ignored so init continues.
     */
    private void setPubmaticConfig(Context context) {
        try {
            String pkg = context.getPackageName();
            POBApplicationInfo appInfo = new POBApplicationInfo();
            final String storeUrl = "https://play.google.com/store/apps/details?id=" + pkg;
            appInfo.setStoreURL(new URL(storeUrl));
            OpenWrapSDK.setApplicationInfo(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadBannerAd(final Context context, final String placementId, final String mediationId, final String adId, final AdUnitEntity adUnitEntity, final AdSize adSize, final OnBannerAdListener bannerAdListener) {
        errorLog(placementId, "banner load start  adid:" + adId);
        final MaxAdView maxAdView;
        // Only an exact 300x250 size selects the MREC format; every other size, for example
        // 320x50, gets the default banner format.
        if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            maxAdView = new MaxAdView(mediationId, MaxAdFormat.MREC, (Activity) context);
            errorLog(placementId, "max banner new mrec");
        } else {
            maxAdView = new MaxAdView(mediationId, (Activity) context);
            errorLog(placementId, "max banner new banner");
        }
        // Revenue is only forwarded when the temporary banner entity for this ad id can still be
        // found, and it is passed as the string form of MAX's revenue with fixed USD currency and
        // UNKNOWN precision.
        maxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                errorLog(placementId, "banner onPaidEvent :"+ad.getRevenue()+",network:"+ad.getNetworkName()+",network id:"+ad.getNetworkPlacement()
                        +",placement:"+ad.getPlacement()+",adUnitId:"+ad.getAdUnitId());
                BannerAd bannerAd = getTempBannerAd(adId);
                if (bannerAd!=null){
                    AdRevenueEntity adRevenueEntity = createAdRevenueEntity(bannerAd, String.valueOf(ad.getRevenue()), "USD", "UNKNOWN", ad.getNetworkName(), ad.getNetworkPlacement());
                    bannerAd.getAdPaidListener().onPaid(adRevenueEntity);
                }
            }
        });
        final MaxAdView finalMaxAdView = maxAdView;
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd maxAd) {
                errorLog(placementId, "banner onAdExpanded");
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
                errorLog(placementId, "banner onAdCollapsed");
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // Load and failure events go through the delivery helpers, which report at most
                // once per ad id, so auto-refresh reloads do not produce repeated load callbacks.
                errorLog(placementId, "banner onAdLoaded bannerView:"+finalMaxAdView.hashCode()+",adId:"+ adId);
                deliveryBannerLoaded(placementId, adId, finalMaxAdView,  maxAd, bannerAdListener);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                errorLog(placementId, "banner onAdDisplayed"+finalMaxAdView.hashCode()+",adId:"+ adId);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                errorLog(placementId, "banner onAdHidden");
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                errorLog(placementId, "banner onAdClicked");
                // Clicks are posted to the main thread like every other listener callback, so
                // listeners never run on the SDK's callback thread.
                if (appLovinHandler == null) {
                    appLovinHandler = new Handler(Looper.getMainLooper());
                }
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerAdListener != null) {
                            bannerAdListener.onAdClick();
                        }
                    }
                });
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                int code = maxError.getCode();
                String errorMsg = maxError.getMessage();
                errorLog(placementId, "banner onAdLoadFailed--code:" + code + ",message:" + errorMsg+",bannerView:"+finalMaxAdView.hashCode()+",adId:"+ adId);
                deliveryBannerLoadFailed(placementId, adId, finalMaxAdView, code, errorMsg, bannerAdListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                errorLog(placementId, "banner onAdDisplayFailed---" + maxError.getCode() + ",message:" + maxError.getMessage());
            }
        });
        // The SDK placement id is set as the MAX placement so revenue and reporting events carry
        // it back.
        maxAdView.setPlacement(placementId);
        // When remote config enables APS for this placement, the MAX load is deferred until the
        // APS bid returns; the same 300x250 test picks the MREC slot or the banner or leader slot.
        if (RCConfigManager.getInstance().isMaxAPSEnable(placementId)) {
            if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
                loadAPSmrecAd(context, maxAdView);
            } else {
                loadAPSBannerAd(context, maxAdView);
            }
        } else {
            maxAdView.loadAd();
        }
    }

    /**
     * The APS app id comes from manifest meta-data; without it no registration happens and later
     * APS loads fall back to plain MAX loads when their slot ids are also missing.
     */
    private void initAPS(Context context) {
        String appId = getConfigsFromMetaData(context, "com.amazon.aps.AMAZON_APP_ID");

        if (appId == null) {
            return;
        }
        AdRegistration.getInstance(appId, context);
        // Tells APS that MAX is the mediation layer, with MRAID 1.0 to 3.0 supported under a
        // custom policy; test mode is off and logging is on.
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        AdRegistration.enableTesting(false);
        AdRegistration.enableLogging(true);
    }

    private void loadAPSBannerAd(Context activity, final MaxAdView adView) {

        String slotUUID;
        MaxAdFormat adFormat;

        // Tablets request a leader slot and size, phones a banner slot and size, so the APS bid
        // matches the format MAX will render.
        if (AppLovinSdkUtils.isTablet(activity)) {
            slotUUID = getConfigsFromMetaData(activity, "com.amazon.aps.AMAZON_LEADER_SLOT_ID");
            adFormat = MaxAdFormat.LEADER;
        } else {
            slotUUID = getConfigsFromMetaData(activity, "com.amazon.aps.AMAZON_BANNER_SLOT_ID");
            adFormat = MaxAdFormat.BANNER;
        }

        // A missing slot id skips APS entirely and loads the MAX banner directly, so the caller
        // still gets a load result.
        if (slotUUID == null) {
            adView.loadAd();
            return;
        }

        // The bid size is taken from the MAX format itself, keeping the APS request and the MAX
        // view the same dimensions.
        AppLovinSdkUtils.Size size = adFormat.getSize();
        DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), slotUUID);

        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(dtbAdSize);

        // Both success and failure end in loadAd; the APS response or error is attached as a local
        // extra parameter under a fixed key so MAX can read it during the auction.
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(final DTBAdResponse a) {
                adView.setLocalExtraParameter("amazon_ad_response", a);
                adView.loadAd();
            }

            @Override
            public void onFailure(final AdError adError) {
                adView.setLocalExtraParameter("amazon_ad_error", adError);
                adView.loadAd();
            }
        });
    }

    /**
     * Static, so it is shared by every adapter instance: only the very first interstitial load in
     * the process is routed through APS.
     */
    private static boolean isFirstLoad = true;

    private void loadAPSinterstitialAd(final Context activity, final MaxInterstitialAd interstitialAd) {

        // The flag is cleared before the slot check, so even when the first call finds no slot id,
        // later loads never try APS again.
        if (isFirstLoad) {
            isFirstLoad = false;

            final String slotUUID = getConfigsFromMetaData(activity, "com.amazon.aps.AMAZON_INTER_SLOT_ID");

            if (slotUUID == null) {
                interstitialAd.loadAd();
                return;
            }

            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(slotUUID));

            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onSuccess(final DTBAdResponse a) {
                    interstitialAd.setLocalExtraParameter("amazon_ad_response", a);
                    interstitialAd.loadAd();
                }

                @Override
                public void onFailure(final AdError adError) {
                    interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                    interstitialAd.loadAd();
                }
            });
        } else {
            interstitialAd.loadAd();
        }
    }

    /**
     * MREC bids always use a fixed 300 by 250 size with the MREC slot id; without that slot the
     * MAX view loads directly.
     */
    private void loadAPSmrecAd(Context activity, final MaxAdView adView) {

        String slotUUID = getConfigsFromMetaData(activity, "com.amazon.aps.AMAZON_MREC_SLOT_ID");
        if (slotUUID == null) {
            adView.loadAd();
            return;
        }
        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(new DTBAdSize(300, 250, slotUUID));

        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(final DTBAdResponse a) {
                adView.setLocalExtraParameter("amazon_ad_response", a);
                adView.loadAd();
            }

            @Override
            public void onFailure(final AdError adError) {
                adView.setLocalExtraParameter("amazon_ad_error", adError);
                adView.loadAd();
            }
        });
    }

    /**
     * Reads a string from the application's manifest meta-data; a missing key returns null, and a
     * missing meta-data bundle or lookup error is caught, printed and also yields null.
     */
    private String getConfigsFromMetaData(Context context, String slotId) {
        String configData = null;
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle aBundle = info.metaData;

            configData = aBundle.getString(slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configData;
    }

    /**
     * Only the first successful load per ad id is reported; auto-refresh is stopped so the loaded
     * creative is kept until showBannerAd decides whether refresh should resume.
     */
    private void deliveryBannerLoaded(String placementId, String adId, final MaxAdView bannerView, final MaxAd ad, final OnBannerAdListener bannerAdListener) {
        if (!bannerLoad.containsKey(adId)) {
            bannerView.stopAutoRefresh();
            errorLog(placementId, "banner onAdLoaded callback");
            bannerLoad.put(adId, true);
            // The view is stored before the callback is posted, so by the time the listener runs,
            // showBannerAd can already find it by ad id.
            saveAppLovinBannerViewByAdId(adId, bannerView);
            if (appLovinHandler == null) {
                appLovinHandler = new Handler(Looper.getMainLooper());
            }
            appLovinHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bannerAdListener != null) {
                        // createTempAd fills the passed BannerAd in place and returns it, which is
                        // why the cast back to BannerAd holds.
                        BannerAd banner = (BannerAd) createTempAd(ad, new BannerAd());
                        bannerAdListener.onAdLoaded(banner);
                    }
                }
            });
        }
    }

    private void deliveryBannerLoadFailed(String placementId, String adId, MaxAdView bannerView, final int code, final String errorMsg, final OnBannerAdListener bannerAdListener) {
        // A failure is reported only if neither a failure nor a success has been recorded for this
        // ad id, so an error during a later refresh does not tear down a banner that already
        // loaded.
        if (!bannerErrorCallback.containsKey(adId) && !bannerLoad.containsKey(adId)) {
            errorLog(placementId, "banner onAdLoadFailed callback");
            bannerView.stopAutoRefresh();
            // The listener is detached before destroy so no further events reach this adapter from
            // the discarded view.
            bannerView.setListener(null);
            bannerView.destroy();
            bannerErrorCallback.put(adId, true);
            if (appLovinHandler == null) {
                appLovinHandler = new Handler(Looper.getMainLooper());
            }
            appLovinHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (bannerAdListener != null) {
                        bannerAdListener.onAdError(code, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Empty or null ad ids are ignored by all three banner map helpers, so such banners are never
     * stored or found.
     */
    private void saveAppLovinBannerViewByAdId(String adId, MaxAdView appLovinBanner) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        bannerViews.put(adId, appLovinBanner);
    }

    private MaxAdView getAppLovinBannerView(String adId) {
        if (TextUtils.isEmpty(adId) || !bannerViews.containsKey(adId)) {
            return null;
        }
        return bannerViews.get(adId);
    }

    private void removeAppLovinBannerView(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        MaxAdView appLovinBannerView = bannerViews.get(adId);
        if (appLovinBannerView != null) {
            appLovinBannerView.destroy();
        }
        bannerViews.remove(adId);
    }

    @Override
    public void showBannerAd(final NoxBannerView noxBannerView, final BannerAd bannerAd, final OnBannerShowListener bannerShowListener) {
        String placementId = bannerAd.getPlacementId();
        try {
            // Only a banner that reached deliveryBannerLoaded is in the map; any other ad id takes
            // the error branch.
            final MaxAdView appLovinBannerView = getAppLovinBannerView(bannerAd.getAdId());
            if (appLovinBannerView != null) {
                errorLog(placementId, "banner show start noxBannerView:"+appLovinBannerView.hashCode());
                    // The container is emptied first so the MAX view is its only child, replacing
                    // any previously shown banner.
                    noxBannerView.removeAllViews();
                    noxBannerView.addView(appLovinBannerView);

                // Auto-refresh, stopped at load time, resumes here only when the ad entity allows
                // third-party refresh.
                if (bannerAd.isThirdAutoRefreshSupport()) {
                    errorLog(placementId, "start auto refresh");
                    appLovinBannerView.startAutoRefresh();
                }

                if (appLovinHandler == null) {
                    appLovinHandler = new Handler(Looper.getMainLooper());
                }
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerShowListener != null) {
                            bannerShowListener.onBannerImpression();
                        }
                    }
                });
            } else {
                errorLog(placementId, "banner show error,callback error");
                // The not-found error is called directly on the caller's thread, unlike the
                // impression callback which is posted.
                if (bannerShowListener != null) {
                    bannerShowListener.onBannerError(-1, "third source error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorLog(placementId, "banner show exception,callback error");
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "third source exception");
            }
        }
    }

    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        errorLog("destroy banner");
        // Drops this ad id's stored view; getAppLovinBannerView returns null for unknown ids, so
        // destroying an unknown banner does nothing beyond logging.
        String adId = bannerAd.getAdId();
        MaxAdView appLovinBannerView = getAppLovinBannerView(adId);
        if (appLovinBannerView != null) {
            appLovinBannerView.destroy();
        }
        removeAppLovinBannerView(adId);

    }

    @Override
    public void loadInterstitialAd(final Context context, final String placementId, String mediationId, final String adId, final AdUnitEntity adUnitEntity, final OnInterstitialLoadListener loadListener) {
        MaxInterstitialAd interstitialAd = null;

        if (interstitialAdObjMap.containsKey(placementId)) {
            interstitialAd = interstitialAdObjMap.get(placementId);
        }

        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(mediationId, (Activity) context);
            interstitialAdObjMap.put(placementId, interstitialAd);
        }

        errorLog(placementId, "interstitial load start");
        final MaxInterstitialAd finalMaxInterstitialAd = interstitialAd;
        // Setting a new listener on a reused object replaces the old one, so callbacks from then
        // on report to this call's ad id and load listener only.
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                errorLog(placementId, "interstitial onAdLoaded");
                deliveryInterstitialLoaded(adId, finalMaxInterstitialAd, maxAd, loadListener);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                errorLog(placementId, "interstitial onAdDisplayed");
                deliveryInterstitialDisplayed(adId);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                errorLog(placementId, "interstitial onAdHidden");
                deliveryInterstitialClose(adId);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                errorLog(placementId, "interstitial onAdClicked");
                deliveryInterstitialClick(adId);
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                errorLog(placementId, "interstitial onAdLoadFailed--" + maxError.getCode() + ",message:" + maxError.getMessage());
                deliveryInterstitialLoadFailed(maxError.getCode(), maxError.getMessage(), loadListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, final MaxError maxError) {
                errorLog(placementId, "interstitial onAdDisplayFailed code:" + maxError.getCode() + ",message:" + maxError.getMessage());
                deliveryInterstitialDisplayFailed(adId, maxError.getCode(), maxError.getMessage());
            }
        });
        // With APS enabled the call goes through loadAPSinterstitialAd, which only bids on the
        // first interstitial load in the process and otherwise loads directly.
        if (RCConfigManager.getInstance().isMaxAPSEnable(placementId)) {
            loadAPSinterstitialAd(context, finalMaxInterstitialAd);
        } else {
            interstitialAd.loadAd();
        }
    }

    private void deliveryInterstitialLoaded(final String adId, final MaxInterstitialAd interstitialAd, final MaxAd maxAd, final OnInterstitialLoadListener loadListener) {

        // Stored before posting the callback, so isInterstitialAvailable and showInterstitialAd
        // find the ad as soon as the listener is told about it.
        interstitialAds.put(adId, interstitialAd);

        // The handler is created here if init has not yet done so.
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    InterstitialAd interstitial = (InterstitialAd) createTempAd(maxAd, new InterstitialAd());
                    loadListener.onInterstitialLoadSuccess(interstitial);
                }
            }
        });
    }

    /**
     * Copies MAX's network name, format label and network placement onto the given entity and
     * returns that same object. Revenue is multiplied by 1000; for example 0.0025 becomes 2.5.
     */
    private NoxAd createTempAd(MaxAd maxAd,NoxAd ad){
        double revenue = maxAd.getRevenue();
        errorLog("FirebaseLog","max create temp ad revenue:"+revenue);
        String sourceName = maxAd.getNetworkName();
        String adFormat = maxAd.getFormat().getLabel();
        String placement = maxAd.getNetworkPlacement();
        if (appLovinHandler == null){
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        ad.setRevenue((revenue*1000));
        ad.setRealSourceName(sourceName);
        ad.setAdFormat(adFormat);
        ad.setRealSourceId(placement);
        return ad;
    }


    /**
     * Load failures pass MAX's own error code and message through unchanged, posted to the main
     * thread.
     */
    private void deliveryInterstitialLoadFailed(final int errorCode, final String errorMsg, final OnInterstitialLoadListener loadListener) {

        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(errorCode, errorMsg);
                }
            }
        });
    }

    private void deliveryInterstitialDisplayed(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                // The show listener is looked up when the posted task runs, so it must have been
                // registered by showInterstitialAd before the ad was displayed.
                OnInterstitialShowListener interstitialShowListener = interstitialShowListenerMap.get(adId);
                if (interstitialShowListener != null) {
                    interstitialShowListener.onInterstitialImpression();
                }
            }
        });
    }

    private void deliveryInterstitialClose(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                // After close the listener is removed, so any later event for the same ad id finds
                // no listener and is dropped.
                OnInterstitialShowListener interstitialShowListener = interstitialShowListenerMap.get(adId);
                if (interstitialShowListener != null) {
                    interstitialShowListener.onInterstitialClose();
                    interstitialShowListenerMap.remove(adId);
                }
                clearShowedAppLovinInterstitial(adId);
            }
        });
    }

    private void deliveryInterstitialClick(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInterstitialShowListener interstitialShowListener = interstitialShowListenerMap.get(adId);
                if (interstitialShowListener != null) {
                    interstitialShowListener.onInterstitialClick();
                }
            }
        });
    }

    private void deliveryInterstitialDisplayFailed(final String adId, final int errorCode, final String errorMsg) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInterstitialShowListener interstitialShowListener = interstitialShowListenerMap.get(adId);
                if (interstitialShowListener != null) {
                    interstitialShowListener.onInterstitialError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Returns null for empty ad ids and ids that never finished loading.
     */
    private MaxInterstitialAd getAppLovinInterstitial(String adId) {
        if (TextUtils.isEmpty(adId) || !interstitialAds.containsKey(adId)) {
            return null;
        }
        return interstitialAds.get(adId);
    }

    @Override
    public void loadRewardedVideo(final Context context, final String placementId, String mediationId, final String adId, final AdUnitEntity adUnitEntity, final OnRewardedVideoLoadListener loadListener) {
        // Any load attempted while a rewarded cycle is still active fails at once with code -3,
        // called directly on the caller's thread.
        if (rewardedVideoLimit) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-3, "rewarded video has loaded");
            }
            return;
        } else {
            rewardedVideoLimit = true;
        }

        errorLog(placementId, "reward load start");
        MaxRewardedAd rewardedAd = null;

        if (rewardedAdObjMap.containsKey(placementId)) {
            rewardedAd = rewardedAdObjMap.get(placementId);
        }

        if (rewardedAd == null) {
            // getInstance is called once per placement id and the result is cached, so later loads
            // for that placement reuse the same rewarded object.
            rewardedAd = MaxRewardedAd.getInstance(mediationId, (Activity) context);
            rewardedAdObjMap.put(placementId, rewardedAd);
        }
        final MaxRewardedAd finalMaxRewardedAd = rewardedAd;
        // The listener is replaced on every load, so rewarded events are routed to this call's ad
        // id, whose show listener is registered later in showRewardedVideo.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                errorLog(placementId, "reward onRewardedVideoStarted");
                deliveryRewardStart(adId);
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                errorLog(placementId, "reward onRewardedVideoCompleted");
                deliveryRewardCompleted(adId);
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                errorLog(placementId, "reward onUserRewarded");
                deliveryRewardRewarded(adId, placementId, maxReward);
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                errorLog(placementId, "reward onAdLoaded");
                deliveryRewardLoaded(adId, finalMaxRewardedAd, maxAd, loadListener);
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                errorLog(placementId, "reward onAdLoadFailed code:" + maxError.getCode() + ",message:" + maxError.getMessage());
                deliveryRewardLoadFailed(adId, placementId, maxError.getCode(), maxError.getMessage(), loadListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                errorLog(placementId, "reward onAdDisplayFailed code:" + maxError.getCode() + ",message:" + maxError.getMessage());
                deliveryRewardDisplayFailed(adId, maxError.getCode(), maxError.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                errorLog(placementId,"rewarded  onAdDisplayed");
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                errorLog(placementId, "reward onAdHidden");
                deliveryRewardClose(adId);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                errorLog(placementId, "reward onAdClicked");
                deliveryRewardClick(adId);
            }
        });

        rewardedAd.loadAd();
    }

    private void deliveryRewardStart(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rewarded show callbacks read the inherited videoShowListeners map filled by
                // showRewardedVideo; events for an ad id with no registered listener are dropped.
                OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
                if (videoShowListener != null) {
                    videoShowListener.onVideoStart();
                }
            }
        });
    }

    private void deliveryRewardCompleted(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
                if (videoShowListener != null) {
                    videoShowListener.onVideoFinish();
                }
            }
        });
    }


    private void deliveryRewardRewarded(final String adId, final String placementId, final MaxReward reward) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
                if (videoShowListener != null) {
                    // The reward amount is sent as a string, falling back to 0 when MAX gives no
                    // reward object; for example an amount of 10 becomes "10".
                    videoShowListener.onVideoRewarded(String.valueOf(reward != null ? reward.getAmount() : 0), placementId);
                }
            }
        });
    }

    private void deliveryRewardLoaded(final String adId, final MaxRewardedAd rewardedAd, final MaxAd maxAd, final OnRewardedVideoLoadListener loadListener) {

        // Stored by ad id before the success callback is posted, so availability checks and show
        // find the ad right away.
        rewardedVideoAds.put(adId, rewardedAd);
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    RewardedVideoAd ad = (RewardedVideoAd) createTempAd(maxAd, new RewardedVideoAd());
                    loadListener.onLoadSuccess(ad);
                }
            }
        });
    }


    private void deliveryRewardLoadFailed(final String adId, final String placementId, final int errorCode, final String errorMsg, final OnRewardedVideoLoadListener loadListener) {
        // Clearing the gate lets the next load start; the placement-availability listener is told
        // synchronously that no video is available, before the posted failure callback.
        rewardedVideoLimit = false;
        if (availableListener != null) {
            availableListener.onVideoPlacementAvailableListener(placementId, false);
        }
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadFailed(errorCode, errorMsg);
                }
            }
        });
        clearShowedReward(adId);
    }

    private void deliveryRewardClose(final String adId) {
        // Closing ends the rewarded cycle, so the gate is cleared before the close callback is
        // posted.
        rewardedVideoLimit = false;
        clearShowedReward(adId);
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
                if (videoShowListener != null) {
                    videoShowListener.onVideoClose();
                }
            }
        });
    }

    private void deliveryRewardClick(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
                if (videoShowListener != null) {
                    videoShowListener.onVideoClick();
                }
            }
        });
    }

    private void deliveryRewardDisplayFailed(final String adId, final int errorCode, final String errorMsg) {
        // A display failure also ends the cycle and clears the gate so a fresh load can be
        // requested.
        rewardedVideoLimit = false;
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener videoShowListener = videoShowListeners.get(adId);
                if (videoShowListener != null) {
                    videoShowListener.onVideoError(errorCode, errorMsg);
                }
            }
        });

    }

    @Override
    public void showRewardedVideo(final Context context, final RewardedVideoAd rewardedVideoAd, final OnAdapterVideoShowListener videoShowListener) {

        String adId = rewardedVideoAd.getAdId();
        String placementId = rewardedVideoAd.getPlacementId();
        // Only ads that reached deliveryRewardLoaded are found; any other ad id takes the error
        // branch.
        MaxRewardedAd rewardedAd = rewardedVideoAds.get(adId);

        if (rewardedAd != null) {
            errorLog(placementId, "reward show start");
            // The show listener must be registered before showAd, since MAX callbacks for this ad
            // look it up by ad id when they run.
            videoShowListeners.put(adId, videoShowListener);//Set the display ad operation callback object
            // The revenue listener is attached at show time so paid events are reported against
            // this specific rewarded entity.
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    errorLog(rewardedVideoAd.getPlacementId(), "reward onPaidEvent :"+ad.getRevenue()+",network:"+ad.getNetworkName()+",network id:"+ad.getNetworkPlacement()
                            +",placement:"+ad.getPlacement()+",adUnitId:"+ad.getAdUnitId());
                    AdRevenueEntity adRevenueEntity = createAdRevenueEntity(rewardedVideoAd, String.valueOf(ad.getRevenue()), "USD", "UNKNOWN", ad.getNetworkName(), ad.getNetworkPlacement());
                    rewardedVideoAd.getAdPaidListener().onPaid(adRevenueEntity);
                }
            });
            rewardedAd.showAd(placementId);
        } else {
            errorLog(placementId, "reward show error,callback error");
            // A missing ad ends the cycle just as a load failure does: gate cleared, placement
            // marked unavailable, and the error called directly with code -1.
            rewardedVideoLimit = false;
            if (availableListener != null) {
                availableListener.onVideoPlacementAvailableListener(placementId, false);
            }
            if (videoShowListener != null) {
                videoShowListener.onVideoError(-1, "third source error");
            }
            clearShowedReward(adId);
        }
    }

    private void clearShowedAppLovinInterstitial(String adId) {
    }

    public void clearShowedReward(final String adId) {
    }

    @Override
    public void showInterstitialAd(final Context context, final InterstitialAd interstitialAd, final OnInterstitialShowListener interstitialShowListener) {
        final String adId = interstitialAd.getAdId();
        final String placementId = interstitialAd.getPlacementId();
        MaxInterstitialAd maxInterstitialAd = getAppLovinInterstitial(adId);

        // An ad id with no loaded interstitial fails with "third params error"; one that exists
        // but is not ready fails with "ad not ready", both with code -1.
        if (maxInterstitialAd == null) {
            if (interstitialShowListener != null) {
                interstitialShowListener.onInterstitialError(-1, "third params error");
            }
            clearShowedAppLovinInterstitial(adId);
            return;
        }
        errorLog(placementId, "interstitial maybe show adId:" + adId + ",MaxInterstitial:" + maxInterstitialAd);
        if (maxInterstitialAd.isReady()) {
            errorLog(placementId, "interstitial show start");
            // The show listener is registered before showAd so the display, click and close
            // callbacks can find it.
            interstitialShowListenerMap.put(adId, interstitialShowListener);
            maxInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    errorLog(interstitialAd.getPlacementId(), "interstitial onPaidEvent :"+ad.getRevenue()+",network:"+ad.getNetworkName()+",network id:"+ad.getNetworkPlacement()
                            +",placement:"+ad.getPlacement()+",adUnitId:"+ad.getAdUnitId());
                    AdRevenueEntity adRevenueEntity = createAdRevenueEntity(interstitialAd, String.valueOf(ad.getRevenue()), "USD", "UNKNOWN", ad.getNetworkName(), ad.getNetworkPlacement());
                    interstitialAd.getAdPaidListener().onPaid(adRevenueEntity);
                }
            });
            maxInterstitialAd.showAd(placementId);
        } else {
            errorLog(placementId, "interstitial show error,callback error");
            if (interstitialShowListener != null) {
                interstitialShowListener.onInterstitialError(-1, "ad not ready");
            }
            clearShowedAppLovinInterstitial(adId);
        }
    }

    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        MaxRewardedAd rewardedAd = rewardedVideoAds.get(adId);
        if (rewardedAd != null) {
            boolean ready = rewardedAd.isReady();
            if (!ready) {
                rewardedVideoLimit = false;
            }
            return ready;
        }
        return false;
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // Returns true only when an interstitial for this ad id finished loading and MAX still
        // reports it ready.
        MaxInterstitialAd appLovinInterstitial = getAppLovinInterstitial(adId);
        errorLog("isInterstitialAvailable adId:" + adId + ",MaxInterstitial:" + appLovinInterstitial);
        if (appLovinInterstitial != null) {
            return appLovinInterstitial.isReady();
        } else {
            return false;
        }
    }

    @Override
    public void startDebuggerView(Context context, AdUnitEntity adUnitEntity) {
        // The mediation provider is set again before opening the debugger, so it also works if
        // init has not run.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    @Override
    public String getMediationSDKVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    public String getAdapterVersion() {
        return "11.4.4.6";
    }

    /**
     * 重置adapter
     */
    @Override
    public void resetAdapter() {
        // The base reset runs first, then the rewarded gate is cleared so a new rewarded load is
        // accepted.
        super.resetAdapter();
        rewardedVideoLimit = false;
    }

    @Override
    public void loadNativeAd(final Context context, final String placementId, final String realSourceId, final String adId, final AdUnitEntity adUnitEntity, final AdSize adSize, final OnNativeLoadListener loadListener) {
        errorLog("MediationAppLovinAdaptermax nativeAd load start");
        // The loader is created with the ad unit id of the first call only; later calls reuse it
        // even if their ad unit entity differs.
        if (nativeAdLoader == null) {
            nativeAdLoader = new MaxNativeAdLoader(adUnitEntity.getAdUnitId(), context);
        }
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
                // Revenue defaults to -1 and network name to empty when MAX supplies no ad;
                // otherwise the raw MAX revenue is copied without scaling.
                double revenue = -1;
                String networkName = "";
                if (maxAd==null){
                    loadListener.onNativeLoadFailed(-1,"ad is null");
                }else{
                     revenue = maxAd.getRevenue();
                     networkName = maxAd.getNetworkName();
                     maxAds.put(adId,maxAd);
                }
                if (maxNativeAdView != null) {
                    nativeAdViews.put(adId, maxNativeAdView);
                    if (loadListener != null) {
                        NativeAd nativeAd = new NativeAd();
                        nativeAd.setRevenue(revenue);
                        nativeAd.setAdFormat("NATIVE");
                        nativeAd.setRealSourceName(networkName);
                        // The source id falls back from the real source id to the ad unit's source
                        // id and finally to an empty string.
                        if (realSourceId != null) {
                            nativeAd.setSourceId(realSourceId);
                        } else if (adUnitEntity.getSourceId() != null) {
                            nativeAd.setSourceId(adUnitEntity.getSourceId());
                        } else {
                            nativeAd.setSourceId("");
                        }

                        // The success callback always receives a one-element list holding the new
                        // native entity.
                        List<NativeAd> nativeAdList = new ArrayList<>();
                        nativeAdList.add(nativeAd);

                        loadListener.onNativeLoadSuccess(nativeAdList);
                    }
                    errorLog("MediationAppLovinAdapter max nativeAd load success");
                } else {
                    if (loadListener != null) {
                        loadListener.onNativeLoadFailed(-1, "nativeAdView null");
                    }
                    errorLog("MediationAppLovinAdapter max nativeAd load false,nativeAdView is null");
                }
            }

            @Override
            public void onNativeAdLoadFailed(String s, MaxError maxError) {
                if (loadListener != null) {
                    // The failure code is always -1; MAX's own code and message are folded into
                    // the message text.
                    loadListener.onNativeLoadFailed(-1, "code:" + maxError.getCode() + "errorMsg: " + maxError.getMessage());
                }
                errorLog("MediationAppLovinAdapter max nativeAd load falsecode:" + maxError.getCode() + "errorMsg: " + maxError.getMessage());
            }

            @Override
            public void onNativeAdClicked(MaxAd maxAd) {
                errorLog("MediationAppLovinAdapter max nativeAd clicked");
                // Clicks go to whichever show listener the latest showNativeAd stored, because
                // that listener is kept in a single shared field.
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateClick();
                        }
                    }
                });

            }
        });

        nativeAdLoader.loadAd(createNativeAdView());
    }

    /**
     * Builds an empty MAX native view from the template layout, mapping each asset to its view id;
     * the loader renders into it during loadAd.
     */
    private MaxNativeAdView createNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.temp_test_layout)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build();
        return new MaxNativeAdView(binder, getContext());
    }

    /**
     * Native显示接口，AppLovin根据模板类型来展示Native
     *
     * @param noxNativeView
     * @param nativeAd
     * @param nativeShowListener
     */
    @Override
    public void showNativeAd(NoxNativeView noxNativeView, final NativeAd nativeAd, final OnNativeShowListener nativeShowListener) {
        int templateType = nativeAd.getTemplateType();
        // Saving the listener into the shared field lets native click events, which arrive through
        // the loader's listener, reach this show call.
        this.nativeShowListener = nativeShowListener;
        errorLog("MediationAppLovinAdapter NativeAd show start");
        // Only template type -1 rendered into a CustomNoxNativeView is supported; every other
        // combination reports "not support" with code -1.
        if (templateType == -1) {//custom native
            if (noxNativeView instanceof CustomNoxNativeView) {
                final MaxNativeAdView nativeAdView = nativeAdViews.get(nativeAd.getAdId());
                // The revenue listener is set on the shared loader at show time, so paid events
                // are credited to the most recently shown native ad.
                nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        errorLog(nativeAd.getPlacementId(), "native onPaidEvent :"+ad.getRevenue()+",network:"+ad.getNetworkName()+",network id:"+ad.getNetworkPlacement()
                                +",placement:"+ad.getPlacement()+",adUnitId:"+ad.getAdUnitId());
                        AdRevenueEntity adRevenueEntity = createAdRevenueEntity(nativeAd, String.valueOf(ad.getRevenue()), "USD", "UNKNOWN", ad.getNetworkName(), ad.getNetworkPlacement());
                        nativeAd.getAdPaidListener().onPaid(adRevenueEntity);
                    }
                });
                // The impression callback is posted to the main thread, so it runs after the view
                // below has been filled.
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateImpression();
                        }
                    }
                });
                ApplovinMediationCustomNativeViewFiller.fillIntoNoxCustomNativeView((CustomNoxNativeView) noxNativeView, nativeAd, nativeAdView, nativeShowListener);
            } else {//template
                errorLog("MediationAppLovinAdapterTemplate not support");
                if (nativeShowListener != null) {
                    nativeShowListener.onTemplateError(-1, "not support");
                }
            }
        } else {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "not support");
            }
        }

    }

    @Override
    public void destroyNativeAd(String adId) {
        // The MAX ad is handed back to the loader only if both exist, then forgotten; the stored
        // view is removed only when a loader exists.
        if (maxAds.get(adId)!=null&&nativeAdLoader!=null){
            nativeAdLoader.destroy(maxAds.get(adId));
            maxAds.remove(adId);
        }
        if (nativeAdLoader != null) {
            nativeAdViews.remove(adId);
        }
        errorLog("MediationAppLovinAdapterNativeAd destoryed");
    }

    @Override
    public boolean isNativeAdValid(String adId) {
        // Validity only means a rendered view is still stored for this ad id; it does not ask MAX
        // whether the ad has expired.
        return nativeAdViews.containsKey(adId);
    }
}
