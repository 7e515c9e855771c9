/*
 * Connects the mediation layer to the TikTok ads SDK (TTAdSdk) for banner, interstitial, rewarded
 * video and app-open ads. Each format follows the same path. A load method builds an AdSlot from
 * the unit id and gets a TTAdNative from TTAdSdk. On success it stores the returned SDK ad in a
 * map keyed by adId. The matching show method looks that adId up, attaches an interaction listener
 * that forwards SDK events to the mediation listener, and then shows or renders the ad.
 * Availability checks read the same maps, and close, error and destroy paths remove entries, so
 * every load goes through the SDK state that init sets up.
 */
package com.talvirio.sdk.ads.adapters.tiktok;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsInitListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppOpenAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TikTok AdSDK
 */
public class TikTokAdapter extends AbstractAdapter implements MediationBannerAd, MediationInterstitialAd, MediationRewardedVideoAd, MediationAppOpenAd {
    /**
     * Loaded full-screen video ads by adId. loadInterstitialAd fills it; showInterstitialAd and
     * isInterstitialAvailable read it; the entry for an adId is removed on close or when a show
     * finds nothing.
     */
    private Map<String, TTFullScreenVideoAd> interstitialAds = new HashMap<>();
    /**
     * Loaded rewarded ads by adId. They are removed on close, on a later load error for the same
     * adId, and when a show finds no ad.
     */
    private Map<String, TTRewardVideoAd> rewardedAds = new HashMap<>();
    /**
     * Loaded app-open ads by adId, removed through clearShowedAppOpenAd when the ad is skipped or
     * its countdown ends.
     */
    private Map<String, TTAppOpenAd> appOpenAds = new HashMap<>();
    /**
     * Load time in milliseconds per adId, shared by the interstitial, rewarded and app-open paths,
     * so a later load of any of those formats under the same adId overwrites the time. Only
     * clearShowedAppOpenAd removes entries. The availability checks treat a missing time as 0.
     */
    private Map<String, Long> adCreateTimeMap = new HashMap<>();
    /**
     * This marks an adId whose banner has already been saved. destroyBannerAd clears it, so a
     * later banner load under that adId is saved again.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();
    /**
     * Loaded banner express ads by adId, written only through saveBannerAd and removed only
     * through destroyBannerAd. A banner therefore stays here after it is shown and can be rendered
     * again.
     */
    private Map<String, TTNativeExpressAd> bannerAdMap = new HashMap<>();

    /**
     * Fixed ids for debug mode: the interstitial and rewarded ones replace the caller's unitId in
     * their load methods when isDebug() is true.
     */
    private static final String TEST_APP_ID = "5001121";
    private static final String TEST_INTERSTITIAL = "901121375";
    private static final String TEST_REWARD_VIDEO = "901121365";

    /**
     * Passes the key straight to AbstractAdapter; no SDK call happens until init.
     */
    public TikTokAdapter(String appOpenKey) {
        super(appOpenKey);

    }

    /**
     * Returns null instead of an adapter when ConfigCheckHelper.checkIfPackageMainClass reports
     * false for the TTAdSdk class name, so callers must handle a null result.
     */
    public static TikTokAdapter setupAdapter(String appKey) {
        if (!ConfigCheckHelper.checkIfPackageMainClass("com.bytedance.sdk.openadsdk.TTAdSdk")) {
            return null;
        }
        return new TikTokAdapter(appKey);
    }

    /**
     * Builds a TTAdConfig from the unit's network app id and the app name, adding debug(true) only
     * when logable() is true, then starts TTAdSdk with the given context. Both InitCallback
     * methods are empty, so a failed init is neither logged nor passed to
     * onVideoPlacementAvailableListener.
     */
    @Override
    protected void init(Context context, AdUnitEntity unitEntity,
                        OnVideoPlacementAvailableListener onVideoPlacementAvailableListener) {
        String appName = getAppName(getContext());
        String tiktok_app_id = unitEntity.getNetworkAppId();
        boolean mDebug = logable();

        TTAdConfig tik_config;

        if(mDebug){
            tik_config = new TTAdConfig.Builder()
                    .appId(tiktok_app_id)
                    .appName(appName)
                    .debug(true)
                    .build();

        }else {
            tik_config = new TTAdConfig.Builder()
                    .appId(tiktok_app_id)
                    .appName(appName)
                    .build();
        }

        TTAdSdk.init(context, tik_config, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {
            }
        });
    }

    /**
     * Loads a full-screen video for unitId, or for TEST_INTERSTITIAL when isDebug() is true. The
     * context argument is not used; the TTAdNative comes from getContext(). On success the ad and
     * its load time are stored under adId, replacing any earlier ad there, and the listener gets
     * onInterstitialLoadSuccess(null). On an SDK error the SDK's code and message reach the
     * listener unchanged.
     */
    @Override
    public void loadInterstitialAd(Context context, final String placementId, String unitId, final String adId, AdUnitEntity unitEntity,
                                   final OnInterstitialLoadListener loadListener) {
        String tiktok_interstitial = unitId;
        if (isDebug()) {
            tiktok_interstitial = TEST_INTERSTITIAL;
        }
        AdSlot tikInterstitial = new AdSlot.Builder()
                .setCodeId(tiktok_interstitial)
                .build();

        TTAdNative ttan = TTAdSdk.getAdManager().createAdNative(getContext());
        // Without a TTAdNative no SDK request is made, and the load ends with code -1.
        if (ttan == null) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "third params error");
            }
            return;
        }

        errorLog(placementId, "interstitial load start");

        ttan.loadFullScreenVideoAd(tikInterstitial, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                errorLog(placementId, "interstitial onError code:" + code + ",msg:" + message);
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(code, message);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                errorLog(placementId, "interstitial onFullScreenVideoAdLoad");

                // Storing before notifying means showInterstitialAd and isInterstitialAvailable
                // already see the ad when the listener reacts to success.
                interstitialAds.put(adId, ad);
                adCreateTimeMap.put(adId, System.currentTimeMillis());

                if (loadListener != null) {
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            // Caching is only logged. Success was already reported in onFullScreenVideoAdLoad, so
            // a show can begin before this callback arrives.
            @Override
            public void onFullScreenVideoCached() {
                errorLog(placementId, "interstitial onFullScreenVideoCached");
            }
        });
    }

    /**
     * Same flow as loadInterstitialAd, for rewarded video and with TEST_REWARD_VIDEO in debug
     * mode. Unlike the interstitial path, a load error also marks the placement unavailable
     * through availableListener. It keeps the SDK's code but replaces its message with a fixed
     * text, and it drops any ad already stored under adId.
     */
    @Override
    public void loadRewardedVideo(Context context, final String placementId, String unitId, final String adId, AdUnitEntity unitEntity,
                                  final OnRewardedVideoLoadListener listener) {
        String tiktok_reward = unitId; // Required parameters
        if (isDebug()) {
            tiktok_reward = TEST_REWARD_VIDEO;
        }

        AdSlot tikRewardVideo = new AdSlot.Builder()
                .setCodeId(tiktok_reward)
                .build();
        TTAdNative ttan = TTAdSdk.getAdManager().createAdNative(getContext());
        if (ttan == null) {
            if (listener != null) {
                listener.onLoadFailed(-1, "third params error");
            }
            return;
        }

        errorLog(placementId, "reward load start");

        ttan.loadRewardVideoAd(tikRewardVideo, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {

                errorLog(placementId, "reward onError code:" + code + ",msg:" + message);

                if (availableListener != null) {
                    availableListener.onVideoPlacementAvailableListener(placementId, false);
                }
                if (listener != null) {
                    listener.onLoadFailed(code, "third load failed");
                }

                // Because of this removal, a failed reload leaves isRewardedVideoAvailable false
                // for this adId even if an earlier load under it had succeeded.
                clearShowedReward(adId);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                errorLog(placementId, "reward onRewardVideoAdLoad");

                rewardedAds.put(adId, ttRewardVideoAd);
                adCreateTimeMap.put(adId, System.currentTimeMillis());

                if (listener != null) {
                    listener.onLoadSuccess(null);
                }
            }

            @Override
            public void onRewardVideoCached() {
                errorLog(placementId, "reward onRewardVideoCached");
            }
        });
    }

    /**
     * Shows the rewarded ad stored for the ad's adId. The interaction listener is attached before
     * showRewardVideoAd, so the show's events reach it. Show maps to onVideoStart, bar click to
     * onVideoClick, and close to onVideoClose plus removal of the ad. A verified reward maps to
     * onVideoRewarded, while completion and skip are only logged.
     */
    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd videoAd,
                                  final OnAdapterVideoShowListener listener) {
        final String adId = videoAd.getAdId();
        final String placementId = videoAd.getPlacementId();

        TTRewardVideoAd rewardAd = rewardedAds.get(adId);
        if (rewardAd != null) {
            errorLog(placementId, "reward show start");
            rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    errorLog(placementId, "reward onAdShow");
                    if (listener != null) {
                        listener.onVideoStart();
                    }

                }

                @Override
                public void onAdVideoBarClick() {
                    errorLog(placementId, "reward onAdVideoBarClick");
                    if (listener != null) {
                        listener.onVideoClick();
                    }
                }

                @Override
                public void onAdClose() {
                    errorLog(placementId, "reward onAdClose");
                    if (listener != null) {
                        listener.onVideoClose();
                    }
                    // After close the ad is gone from rewardedAds and cannot be shown again until
                    // reloaded. Its load time stays in adCreateTimeMap.
                    clearShowedReward(adId);
                }

                @Override
                public void onVideoComplete() {
                    errorLog(placementId, "reward onVideoComplete");
                }

                @Override
                public void onVideoError() {
                    errorLog(placementId, "reward onVideoError");
                    if (listener != null) {
                        // A playback error reports -1 but leaves the ad stored, so
                        // isRewardedVideoAvailable can still return true for this adId.
                        listener.onVideoError(-1, "tiktok reward show error");
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String errorMsg) {
                    errorLog(placementId, "reward onRewardVerify verify:" + rewardVerify + ",rewardAmount:" + rewardAmount + ",rewardName:" + rewardName);

                    // Only a verified reward is forwarded, with the amount as a string and the
                    // placement id: rewardAmount 10 becomes "10". An unverified callback
                    // (rewardVerify false) is only logged, and its code and errorMsg are not
                    // passed on.
                    if (rewardVerify) {
                        if (listener != null) {
                            listener.onVideoRewarded(String.valueOf(rewardAmount), placementId);
                        }
                    }
                }

                @Override
                public void onSkippedVideo() {
                    errorLog(placementId, "reward onSkippedVideo");
                }
            });

            // getContext() must be an Activity here; otherwise the cast throws ClassCastException
            // before anything is shown.
            rewardAd.showRewardVideoAd((Activity) getContext());
        } else {
            errorLog(placementId, "reward show error,callback error");

            // When no ad is stored, the placement is marked unavailable before the listener gets
            // -1.
            if (availableListener != null) {
                availableListener.onVideoPlacementAvailableListener(placementId, false);
            }

            if (listener != null) {
                listener.onVideoError(-1, "third source error");
            }
            clearShowedReward(adId);
        }
    }

    /**
     * Mirrors showRewardedVideo for full-screen video. Impression, click and close go to the
     * interstitial listener, close removes the ad, and completion and skip are only logged. A
     * missing ad reports -1 to the listener but, unlike the rewarded path, does not notify
     * availableListener.
     */
    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd,
                                   final OnInterstitialShowListener listener) {
        final String adId = interstitialAd.getAdId();
        final String placementId = interstitialAd.getPlacementId();

        TTFullScreenVideoAd interAd = interstitialAds.get(adId);
        if (interAd != null) {
            errorLog(placementId, "interstitial show start");

            interAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    errorLog(placementId, "interstitial onAdShow");

                    if (listener != null) {
                        listener.onInterstitialImpression();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    errorLog(placementId, "interstitial onAdVideoBarClick");
                    if (listener != null) {
                        listener.onInterstitialClick();
                    }
                }

                @Override
                public void onAdClose() {
                    errorLog(placementId, "interstitial onAdClose");

                    if (listener != null) {
                        listener.onInterstitialClose();
                    }
                    clearShowedInterstitial(adId);
                }

                @Override
                public void onVideoComplete() {
                    errorLog(placementId, "interstitial onVideoComplete");
                }

                @Override
                public void onSkippedVideo() {
                    errorLog(placementId, "interstitial onSkippedVideo");
                }
            });

            // The same Activity requirement on getContext() applies as in the rewarded show.
            interAd.showFullScreenVideoAd((Activity) getContext());
        } else {
            errorLog(placementId, "interstitial show error,callback error");

            if (listener != null) {
                listener.onInterstitialError(-1, "third source error");
            }
            clearShowedInterstitial(adId);
        }
    }

    /**
     * Requests one express banner and passes adSize's width and height as the accepted view size.
     * Only the first ad of the returned list is kept, and only if bannerLoad has no mark for adId.
     * A second load for the same adId before destroyBannerAd therefore saves nothing and calls
     * neither onAdLoaded nor onAdError. A null or empty list is reported as -1. Debug mode does
     * not swap in a test unit id here.
     */
    @Override
    public void loadBannerAd(Context context, final String placementId, String unitId, final String adId, AdUnitEntity unitEntity, AdSize adSize,
                             final OnBannerAdListener bannerListener) {

        errorLog(placementId, "banner load start");

        float expressViewWidth = adSize.getWidth();
        float expressViewHeight = adSize.getHeight();

        AdSlot mAdslot = new AdSlot.Builder().setCodeId(unitId) //广告位id
                .setAdCount(1) //请求广告数量为1
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)//期望模板广告view的size
                .build();

        // As with the other loads, a null native is reported through the listener.
        TTAdNative ttan = TTAdSdk.getAdManager().createAdNative(getContext());
        if (ttan == null) {
            if (bannerListener != null) {
                bannerListener.onAdError(-1, "third params error");
            }
            return;
        }
        ttan
                .loadBannerExpressAd(mAdslot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        errorLog(placementId, "banner onError code:" + code + ",message:" + message);
                        if (bannerListener != null) {
                            bannerListener.onAdError(code, message);
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ttNativeExpressAds) {
                        errorLog(placementId, "banner onAdLoaded");
                        if (ttNativeExpressAds != null && ttNativeExpressAds.size() > 0) {
                            if (!bannerLoad.containsKey(adId)) {
                                bannerLoad.put(adId, true);
                                saveBannerAd(adId, ttNativeExpressAds.get(0));
                                if (bannerListener != null) {
                                    bannerListener.onAdLoaded(null);
                                }
                            }
                        } else {
                            errorLog(placementId, "banner onError code:-1, message : return no ad");
                            if (bannerListener != null) {
                                bannerListener.onAdError(-1, "third banner load error");
                            }
                        }
                    }
                });
    }

    /**
     * The single writer of bannerAdMap; it overwrites any banner already stored under adId.
     */
    private void saveBannerAd(String adId, TTNativeExpressAd ad) {
        bannerAdMap.put(adId, ad);
    }

    /**
     * Returns null both for an unknown adId and for one mapped to null.
     */
    private TTNativeExpressAd getBannerAd(String adId) {
        if (bannerAdMap.containsKey(adId)) {
            return bannerAdMap.get(adId);
        }
        return null;
    }

    private void removeBannerAd(String adId) {
        bannerAdMap.remove(adId);
    }

    /**
     * Attaches listeners, then calls render(). The view is placed only in onRenderSuccess, where
     * the banner view's existing children are removed first, so repeated shows replace the banner
     * rather than stacking it. The new view is added at wrap_content size and centered
     * horizontally. A render failure goes to onBannerError with the SDK's code and message.
     */
    @Override
    public void showBannerAd(final NoxBannerView noxBannerView, BannerAd bannerAd,
                             final OnBannerShowListener bannerShowListener) {
        final String placementId = bannerAd.getPlacementId();

        TTNativeExpressAd ttNativeExpressAd = getBannerAd(bannerAd.getAdId());
        if (ttNativeExpressAd != null) {
            errorLog(placementId, "banner show start");
            ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    errorLog(placementId, "banner onAdClicked");
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerClick();
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    errorLog(placementId, "banner onAdShow");
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerImpression();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    errorLog(placementId, "banner onRenderFail code:" + code + ",message:" + msg);
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerError(code, msg);
                    }

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    errorLog(placementId, "banner onRenderSuccess");

                    RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bannerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    noxBannerView.removeAllViews();
                    noxBannerView.addView(view, bannerViewParams);
                }
            });
            ttNativeExpressAd.render();
        } else {
            // No banner is saved for this adId, for example before a load has finished or after
            // destroyBannerAd. It is reported as -1 without a log line.
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "third source error");
            }
        }
    }

    /**
     * The only path that removes banners from bannerAdMap; showBannerAd for this adId reports -1
     * afterwards.
     */
    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        String adId = bannerAd.getAdId();
        TTNativeExpressAd ad = getBannerAd(adId);
        errorLog("banner destroy");
        if (ad != null) {
            // The SDK ad is destroyed only if it exists, but the map entry is removed either way.
            // The bannerLoad mark is cleared too.
            ad.destroy();
        }
        removeBannerAd(adId);
        bannerLoad.remove(adId);
    }

    /**
     * True only when a non-null ad is stored for adId and its load time is either missing (treated
     * as 0) or accepted by isInPeriodTime with 3600L. For example, an ad with no time entry gives
     * createTime 0 and counts as available at any age. With a recorded time, the answer rests on
     * isInPeriodTime alone.
     */
    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        boolean isAvailable = false;

        if (rewardedAds.containsKey(adId)) {
            TTRewardVideoAd rewardAd = rewardedAds.get(adId);
            long createTime = 0;
            if (adCreateTimeMap.containsKey(adId)) {
                // The null check guards the unboxing from Long to long, which would throw
                // NullPointerException on a null value.
                if (adCreateTimeMap.get(adId) != null) {
                    createTime = adCreateTimeMap.get(adId);
                }

            }
            if (rewardAd != null) {
                if (createTime == 0 || isInPeriodTime(createTime, 3600L)) {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Same rule as isRewardedVideoAvailable, applied to interstitialAds.
     */
    @Override
    public boolean isInterstitialAvailable(String adId) {
        boolean isAvailable = false;

        if (interstitialAds.containsKey(adId)) {
            TTFullScreenVideoAd interAd = interstitialAds.get(adId);
            long createTime = 0;
            if (adCreateTimeMap.containsKey(adId)) {
                if (adCreateTimeMap.get(adId) != null) {
                    createTime = adCreateTimeMap.get(adId);
                }

            }
            if (interAd != null) {
                if (createTime == 0 || isInPeriodTime(createTime, 3600L)) {
                    isAvailable = true;
                }

            }
        }
        return isAvailable;
    }

    /**
     * Removes only the ad and keeps the adId's load time. The method is public, so code outside
     * this class can drop a stored interstitial too.
     */
    public void clearShowedInterstitial(String adId) {
        interstitialAds.remove(adId);
    }

    /**
     * Like clearShowedInterstitial, it leaves adCreateTimeMap untouched.
     */
    public void clearShowedReward(String adId) {
        rewardedAds.remove(adId);
    }

    /**
     * Returns "Unknown" when the ad manager call throws; the stack trace is printed, and the
     * exception is not rethrown.
     */
    @Override
    public String getMediationSDKVersion() {
        String versionSDK = "Unknown";
        try {
            versionSDK = TTAdSdk.getAdManager().getSDKVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionSDK;
    }

    /**
     * Does nothing and never calls appOpenAdsInitListener. App-open loads rely on the SDK state
     * set up by init.
     */
    @Override
    public void initAppOpenAds(Application application, String appOpenKey, OnAppOpenAdsInitListener appOpenAdsInitListener) {

    }

    /**
     * Loads an app-open ad for unitId with no debug substitution; the adSize argument is not used.
     * Success stores the ad and its load time under adId and reports
     * onAppOpenAdsLoadSuccess(null). An SDK error keeps its code but gets a fixed message.
     */
    @Override
    public void loadAppOpenAds(Context context, final String placementId, String unitId, final String adId, AdUnitEntity unitEntity, AdSize adSize, final OnAppOpenAdsLoadListener loadListener) {

        AdSlot tiktok_interstitial = new AdSlot.Builder()
                .setCodeId(unitId)
                .build();

        TTAdNative ttan = TTAdSdk.getAdManager().createAdNative(getContext());
        if (ttan == null) {
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "TTAdNative create failed");
            }
            return;
        }
        errorLog(placementId, "appOpen load start");

        // The 5000 passed after the listener is handed unchanged to loadAppOpenAd as its third
        // argument.
        ttan.loadAppOpenAd(tiktok_interstitial, new TTAdNative.AppOpenAdListener() {
            @Override
            public void onError(int code, String message) {
                errorLog(placementId, "appOpne onError code:" + code + ",msg:" + message);
                if (loadListener != null) {
                    loadListener.onAppOpenAdsLoadFailed(code, "appOpen ad loade failed");
                }
            }

            @Override
            public void onAppOpenAdLoaded(TTAppOpenAd ad) {

                errorLog(placementId, "appOpen load success");
                appOpenAds.put(adId, ad);
                adCreateTimeMap.put(adId, System.currentTimeMillis());

                if (loadListener != null) {
                    loadListener.onAppOpenAdsLoadSuccess(null);
                }

            }
        }, 5000);
    }

    /**
     * Unlike the other shows, this casts the context argument, not getContext(), to Activity, so
     * the caller must pass an Activity. Impression and click are forwarded. Skip and countdown end
     * are both reported as onAppOpenAdsClose, and both remove the ad and its load time through
     * clearShowedAppOpenAd, so a closed app-open ad cannot be shown again until reloaded.
     */
    @Override
    public void showAppOpenAds(Context context, AppOpenAd appOpenAd, final OnAppOpenAdsShowListener showListener) {
        final String adId = appOpenAd.getAdId();
        final String placementId = appOpenAd.getPlacementId();
        TTAppOpenAd tiktokOpenAd = appOpenAds.get(adId);
        if (tiktokOpenAd != null) {
            errorLog(placementId, "appOpen show start");
            tiktokOpenAd.setOpenAdInteractionListener(new TTAppOpenAd.AppOpenAdInteractionListener() {
                @Override
                public void onAdShow() {
                    errorLog(placementId, "showAppOpenAds onAdImpression");
                    if(showListener != null){
                        showListener.onAppOpenAdsImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    errorLog(placementId, "showAppOpenAds onAdClick");
                    if(showListener != null){
                        showListener.onAppOpenAdsClick();
                    }
                }

                @Override
                public void onAdSkip() {
                    errorLog(placementId,"showAppOpenAds onAdClose");
                    if(showListener != null){
                        showListener.onAppOpenAdsClose();
                    }
                    clearShowedAppOpenAd(adId);
                }

                @Override
                public void onAdCountdownToZero() {
                    errorLog(placementId,"showAppOpenAds onAdClose");
                    if(showListener != null){
                        showListener.onAppOpenAdsClose();
                    }
                    clearShowedAppOpenAd(adId);
                }
            });
            tiktokOpenAd.showAppOpenAd((Activity) context);
        } else {
            errorLog(placementId, "appOpen s0how error,no source");
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "ad source is null");
            }
            clearShowedInterstitial(adId);
        }
    }

    /**
     * Checks only that a non-null ad is stored. Unlike the interstitial and rewarded checks, it
     * applies no age limit and does not read adCreateTimeMap.
     */
    @Override
    public boolean isAppOpenAdAvailable(String adId) {
        boolean isAvailable = false;
        if(appOpenAds.containsKey(adId)){
            TTAppOpenAd tiktokOpenAd = appOpenAds.get(adId);
            if(tiktokOpenAd != null){
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * The only clear method that also drops the adId's load time.
     */
    public void clearShowedAppOpenAd(String adId){
        appOpenAds.remove(adId);
        adCreateTimeMap.remove(adId);
    }

    /**
     * A fixed string, separate from getMediationSDKVersion, which asks the SDK.
     */
    @Override
    public String getAdapterVersion() {
        return "4.5.0.4";
    }
}
