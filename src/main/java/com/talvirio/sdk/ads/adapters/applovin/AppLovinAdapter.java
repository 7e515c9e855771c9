/*
 * Wraps the AppLovin SDK as a mediation adapter that loads and shows banner, interstitial and
 * rewarded-video ads keyed by the caller's adId. Each load callback stores the loaded AppLovin
 * object in a per-format map under that adId, and the matching show method later fetches it from
 * the same map. Two boolean flags let only one interstitial and one rewarded load be pending or
 * cached at a time; failure, dismissal and show errors reset them. Most listener calls are posted
 * to a main-looper Handler that is created lazily wherever it is first needed. The load methods
 * must run before the show and availability methods, because those only read what the loads
 * stored.
 */
package com.talvirio.sdk.ads.adapters.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves all three ad formats, so the maps and flags below are shared across every
 * placement that this adapter handles.
 */
public class AppLovinAdapter extends AbstractAdapter implements MediationBannerAd, MediationInterstitialAd, MediationRewardedVideoAd {

    /**
     * Holds an entry for each adId whose banner has reported adReceived; it stops a later
     * adReceived for the same adId from saving the view again or calling onAdLoaded again.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();
    /**
     * Main-thread handler used to deliver most listener callbacks; init creates it, and each
     * callback site also creates it if it is still null.
     */
    private Handler appLovinHandler;
    private Map<String, AppLovinAdView> bannerViews = new HashMap<>();
    /**
     * Loaded interstitial ads by adId; loadInterstitialAd fills it, and showInterstitialAd reads
     * an entry and removes it when the ad is hidden or missing.
     */
    private Map<String, AppLovinAd> interstitialAds = new HashMap<>();
    /**
     * True from the start of an interstitial load until it fails, the ad is dismissed, or a show
     * finds nothing cached; while true, new interstitial loads are refused.
     */
    private boolean isInterstitialLimit = false;
    /**
     * Preloaded rewarded ads by adId; an entry is removed on load failure, on a failed show, and
     * when the shown ad is hidden.
     */
    private Map<String, AppLovinIncentivizedInterstitial> rewardedAds = new HashMap<>();
    private List<String> rewardedLimitList = new ArrayList<>();
    /**
     * Same gate as isInterstitialLimit but for rewarded video; it is cleared on load failure, show
     * failure, reward validation failure and close.
     */
    private boolean isRewardedLimit = false;


    public AppLovinAdapter(String networkId) {
        super(networkId);
    }

    /**
     * Factory that returns an adapter only when ConfigCheckHelper.checkIfPackageMainClass accepts
     * the AppLovin SDK class name; otherwise it returns null, which callers must handle.
     */
    public static AppLovinAdapter setupAdapter(String networkId) {
        boolean packageMainClass = ConfigCheckHelper.checkIfPackageMainClass("com.applovin.sdk.AppLovinSdk");
        if (packageMainClass) {
            return new AppLovinAdapter(networkId);
        }
        return null;
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener listener) {
        // The SDK is initialized only when it is not yet enabled, so the mute setting from
        // isMuted() is applied only on that first path.
        if (!AppLovinSdk.getInstance(context).isEnabled()) {
            errorLog("adapter init");
            AppLovinSdk.initializeSdk(context);
            AppLovinSdk.getInstance(context).getSettings().setMuted(isMuted());
        }

        // Creates the shared main-looper handler once; later callbacks reuse it.
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void loadBannerAd(Context context, final String placementId, String payload, final String adId, AdUnitEntity adUnitEntity, AdSize size, OnBannerAdListener listener) {
        // Only the 320x50 size is accepted and mapped to AppLovinAdSize.BANNER; any other size,
        // for example 300x250, fails at once with code -1.
        if (size.getWidth() == 320 && size.getHeight() == 50) {
            // The view is built from getContext() rather than the context argument, and it is
            // saved only after adReceived fires.
            final AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER, getContext());
            final OnBannerAdListener bannerListener = listener;
            adView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    errorLog(placementId, "banner adReceived");
                    // Guarded by bannerLoad, so for a given adId only the first adReceived saves
                    // the view and reports onAdLoaded.
                    if (!bannerLoad.containsKey(adId)) {
                        bannerLoad.put(adId, true);
                        saveAppLovinBannerViewByAdId(adId, adView);
                        if (bannerListener != null) {
                            // A null check like this one appears before each post, so a callback
                            // that arrives before init still has a handler to post to.
                            if (appLovinHandler == null) {
                                appLovinHandler = new Handler(Looper.getMainLooper());
                            }
                            appLovinHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // onAdLoaded gets null; showBannerAd later finds the ad's view
                                    // through bannerViews by adId.
                                    bannerListener.onAdLoaded(null);
                                }
                            });
                        }
                    }
                }

                @Override
                public void failedToReceiveAd(final int errorCode) {
                    errorLog(placementId, "banner failedToReceiveAd code:" + errorCode);
                    // Load failures are posted to the main thread with AppLovin's error code,
                    // unlike the unsupported-size error below, which is called directly on the
                    // calling thread.
                    if (bannerListener != null) {
                        if (appLovinHandler == null) {
                            appLovinHandler = new Handler(Looper.getMainLooper());
                        }
                        appLovinHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bannerListener.onAdError(errorCode, "third load fail");
                            }
                        });
                    }
                }
            });
            errorLog(placementId, "banner load start");
            // Starts the asynchronous load; the result comes back only through the load listener
            // set above.
            adView.loadNextAd();
        } else {
            if (listener != null) {
                listener.onAdError(-1, "banner size not support");
            }
        }
    }

    /**
     * Empty or null adIds are ignored, so such a banner is never stored and its show call falls
     * into the error branch.
     */
    private void saveAppLovinBannerViewByAdId(String adId, AppLovinAdView adView) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        bannerViews.put(adId, adView);
    }

    private AppLovinAdView getAppLovinBannerView(String adId) {
        if (!TextUtils.isEmpty(adId) && bannerViews.containsKey(adId)) {
            return bannerViews.get(adId);
        }
        return null;
    }

    private void removeAppLovinBannerView(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        bannerViews.remove(adId);
    }

    /**
     * Shows a banner that was loaded earlier by moving its AppLovin view into the host container;
     * click and impression events are posted to the main thread.
     */
    @Override
    public void showBannerAd(NoxBannerView bannerView, BannerAd bannerAd, final OnBannerShowListener listener) {
        final String placementId = bannerAd.getPlacementId();
        final String adId = bannerAd.getAdId();

        // A null result means the adId is empty, was never loaded, or was already destroyed.
        AppLovinAdView appLovinBannerView = getAppLovinBannerView(adId);
        if (appLovinBannerView != null) {
            errorLog(placementId, "banner show start");
            final OnBannerShowListener bannerShowListener = listener;
            // The display listener only writes log lines; the impression is reported below, once
            // the view has been attached.
            appLovinBannerView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    errorLog(placementId, "banner adDisplayed");
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    errorLog(placementId, "banner adHidden");
                }
            });
            appLovinBannerView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    errorLog(placementId, "banner adClicked");
                    if (bannerShowListener != null) {
                        if (appLovinHandler == null) {
                            appLovinHandler = new Handler(Looper.getMainLooper());
                        }
                        appLovinHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bannerShowListener.onBannerClick();
                            }
                        });
                    }

                }
            });

            // The container is cleared first, so it holds only this AppLovin view.
            bannerView.removeAllViews();
            bannerView.addView(appLovinBannerView);
            if (listener != null) {
                if (appLovinHandler == null) {
                    appLovinHandler = new Handler(Looper.getMainLooper());
                }
                // onBannerImpression is posted right after addView instead of waiting for
                // adDisplayed.
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerImpression();
                    }
                });
            }
        } else {
            errorLog(placementId, "banner show error,callback error");
            if (listener != null) {
                // Reported directly, not posted, with code -1.
                listener.onBannerError(-1, "third source error");
            }
        }

    }

    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        errorLog("banner destroyBannerAd");
        String adId = bannerAd.getAdId();

        AppLovinAdView appLovinBannerView = getAppLovinBannerView(adId);
        if (appLovinBannerView != null) {
            // The AppLovin view is destroyed before its map entry is removed; removal still runs
            // when no view was stored.
            appLovinBannerView.destroy();
        }
        removeAppLovinBannerView(adId);
    }


    @Override
    public void loadInterstitialAd(Context context, final String placementId, String payload, final String adId, AdUnitEntity adUnitEntity, final OnInterstitialLoadListener loadListener) {
        // A second load while one is pending or cached but not yet shown is refused at once with
        // -1.
        if (isInterstitialLimit) {
            errorLog(placementId, "interstitial load limit,return");
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "not support reload");
            }
            return;
        }
        // Set before the parameter check, so both early-failure paths below must clear it again.
        isInterstitialLimit = true;

        final String zoneId = payload;
        // The payload is used as the AppLovin zone ID; an empty payload or a null getContext()
        // fails with "params error".
        if (!TextUtils.isEmpty(zoneId) && getContext() != null) {
            errorLog(placementId, "interstitial load start");
            // Loads through the SDK ad service for that zone; the context argument is not used
            // here.
            AppLovinSdk.getInstance(getContext()).getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {

                    errorLog(placementId, "interstitial adReceived");
                    // Stored under adId, which showInterstitialAd and isInterstitialAvailable
                    // later use as the lookup key.
                    interstitialAds.put(adId, appLovinAd);
                    if (loadListener != null) {
                        if (appLovinHandler == null) {
                            appLovinHandler = new Handler(Looper.getMainLooper());
                        }
                        appLovinHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The limit flag stays set after success, so no further
                                // interstitial load is accepted until this ad is dismissed or a
                                // show finds it missing.
                                loadListener.onInterstitialLoadSuccess(null);
                            }
                        });
                    }
                }

                @Override
                public void failedToReceiveAd(final int errorCode) {
                    // Clearing the flag on failure allows an immediate retry.
                    isInterstitialLimit = false;
                    errorLog(placementId, "interstitial failedToReceiveAd code:" + errorCode);
                    if (loadListener != null) {
                        if (appLovinHandler == null) {
                            appLovinHandler = new Handler(Looper.getMainLooper());
                        }
                        appLovinHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.onInterstitialLoadFailed(errorCode, "third load failed");
                            }
                        });
                    }
                }
            });
        } else {
            isInterstitialLimit = false;
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "params error");
            }
        }
    }

    /**
     * Returns null for an empty adId or when no ad is stored under it.
     */
    private AppLovinAd getAppLovinInterstitial(String adId) {
        if (!TextUtils.isEmpty(adId) && interstitialAds.containsKey(adId)) {
            return interstitialAds.get(adId);
        }
        return null;
    }

    /**
     * Removing the entry makes the same adId count as unavailable until it is loaded again.
     */
    private void clearShowedAppLovinInterstitial(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            interstitialAds.remove(adId);
        }
    }

    @Override
    public void loadRewardedVideo(Context context, final String placementId, String payload, final String adId, AdUnitEntity adUnitEntity, final OnRewardedVideoLoadListener listener) {
        // A pending or cached rewarded ad blocks new loads; this refusal is delivered directly,
        // not posted.
        if (isRewardedLimit) {
            if (listener != null) {
                listener.onLoadFailed(-1, "not support reload");
            }
            return;
        }
        isRewardedLimit = true;
        errorLog(placementId, "reward load start");
        // The payload is passed as the zone ID, and, unlike the interstitial path, the context
        // argument is used for the SDK instance.
        final AppLovinIncentivizedInterstitial rewardAd = AppLovinIncentivizedInterstitial.create(payload, AppLovinSdk.getInstance(context));
        rewardAd.preload(new AppLovinAdLoadListener() {

            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                errorLog(placementId, "reward adReceived");
                // The ad is stored only after preload succeeds, so isRewardedVideoAvailable stays
                // false until then.
                rewardedAds.put(adId, rewardAd);
                if (listener != null) {
                    // Called on whatever thread the SDK uses for the callback, since rewarded load
                    // results are not posted through appLovinHandler.
                    listener.onLoadSuccess(null);
                }
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                errorLog(placementId, "reward failedToReceiveAd code:" + errorCode);
                // The flag is cleared before any listener runs, so a reload started from inside
                // onLoadFailed is accepted.
                isRewardedLimit = false;
                if (availableListener != null) {
                    // availableListener comes from the base class; when set, it is told this
                    // placement has no video available.
                    availableListener.onVideoPlacementAvailableListener(placementId, false);
                }
                if (listener != null) {
                    listener.onLoadFailed(errorCode, "third load failed");
                }
                // Drops any earlier entry stored under this adId.
                clearShowedReward(adId);
            }
        });
    }

    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, final OnAdapterVideoShowListener listener) {
        final String adId = rewardedVideoAd.getAdId();
        final String placementId = rewardedVideoAd.getPlacementId();
        final AppLovinIncentivizedInterstitial rewardAd = rewardedAds.get(adId);
        // Showing needs both a stored ad and isAdReadyToDisplay(); an ad that is stored but not
        // ready goes to the error branch and is discarded.
        if (rewardAd != null && rewardAd.isAdReadyToDisplay()) {
            errorLog(placementId, "reward show start");
            // All four listeners go to show(); their events are forwarded through the
            // deliveryReward helpers and are not posted to appLovinHandler.
            rewardAd.show(context, new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                            errorLog(placementId, "reward  onRewarded");
                            // The reward is granted only once the SDK verifies it; the over-quota
                            // and rejected cases below only write logs.
                            deliveryRewardRewarded(map, listener, placementId);
                        }

                        @Override
                        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                            errorLog(placementId, "reward userOverQuota");
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                            errorLog(placementId, "reward userRewardRejected");
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {
                            errorLog(placementId, "reward validationRequestFailed code:" + responseCode);
                            // A failed validation is reported as a show error and releases the
                            // rewarded load gate.
                            deliveryRewardError(responseCode, listener);

                        }
                    },
                    new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                            errorLog(placementId, "reward  onRewardedVideoAdOpened");
                            deliveryRewardStart(listener);
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                            errorLog(placementId, "reward videoPlaybackEnded");
                            // Reported as finished whether or not fullyWatched is true.
                            deliveryRewardFinish(listener);
                        }
                    },
                    new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            errorLog(placementId, "reward adDisplayed");
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            errorLog(placementId, "reward  onRewardedVideoAdClosed");
                            // Closing releases the load gate and discards the cached ad, so the
                            // next load can start.
                            deliveryRewardClose(listener, adId);
                        }
                    }, new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            errorLog(placementId, "reward adClicked");
                            deliveryRewardClick(listener);
                        }
                    });
        } else {
            errorLog(placementId, "reward show error,callback error");
            // Resets the gate and reports unavailability so that the caller can load again.
            isRewardedLimit = false;
            if (availableListener != null) {
                availableListener.onVideoPlacementAvailableListener(placementId, false);
            }
            if (listener != null) {
                listener.onVideoError(-1, "third source error");
            }
            clearShowedReward(adId);
        }

    }

    private void deliveryRewardClick(OnAdapterVideoShowListener listener) {
        if (listener != null) {
            listener.onVideoClick();
        }
    }

    /**
     * Clears the flag before onVideoClose, so a load started inside that callback is not refused.
     */
    private void deliveryRewardClose(OnAdapterVideoShowListener listener, String adId) {
        isRewardedLimit = false;
        if (listener != null) {
            listener.onVideoClose();
        }
        clearShowedReward(adId);
    }

    private void deliveryRewardFinish(OnAdapterVideoShowListener listener) {
        if (listener != null) {
            listener.onVideoFinish();
        }
    }

    private void deliveryRewardStart(OnAdapterVideoShowListener listener) {
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    /**
     * The listener always gets the fixed message "applovin reward show error" together with the
     * SDK's response code.
     */
    private void deliveryRewardError(final int errorCode, OnAdapterVideoShowListener listener) {
        isRewardedLimit = false;
        if (listener != null) {
            listener.onVideoError(errorCode, "applovin reward show error");
        }
    }

    /**
     * Passes the reward amount to the listener as a string, taken from the "amount" key of the
     * SDK's map.
     */
    private void deliveryRewardRewarded(Map<String, String> map, OnAdapterVideoShowListener listener, String placementId) {
        if (listener != null) {
            String rewardAmount = "0";
            // The amount defaults to "0": a map without "amount" keeps "0", and a null map throws
            // inside the try and also yields "0"; a map holding amount "5" gives "5".
            try {
                if (map.containsKey("amount")) {
                    rewardAmount = map.get("amount");
                }
            } catch (Exception e) {
            }
            listener.onVideoRewarded(rewardAmount, placementId);
        }
    }

    /**
     * Empty or null adIds are skipped, so nothing is removed for them.
     */
    private void clearShowedReward(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            rewardedAds.remove(adId);
        }
    }


    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd, final OnInterstitialShowListener listener) {
        final String adId = interstitialAd.getAdId();
        final String placementId = interstitialAd.getPlacementId();
        AppLovinAd appLovinInterstitial = getAppLovinInterstitial(adId);
        // With no cached ad, the gate is reset and an error is reported directly with -1, so the
        // caller can load again.
        if (appLovinInterstitial == null) {
            isInterstitialLimit = false;
            if (listener != null) {
                listener.onInterstitialError(-1, "third params error");
            }
            clearShowedAppLovinInterstitial(adId);
            return;
        }

        // A new dialog is created for each show; the cached AppLovinAd is rendered into it by
        // showAndRender below.
        final AppLovinInterstitialAdDialog theDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getContext()), getContext());
        theDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                errorLog(placementId, "interstitial adDisplayed");
                if (listener != null) {
                    if (appLovinHandler == null) {
                        appLovinHandler = new Handler(Looper.getMainLooper());
                    }
                    appLovinHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The impression is reported when AppLovin signals adDisplayed, not
                            // when showAndRender is called.
                            listener.onInterstitialImpression();
                        }
                    });
                }
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                errorLog(placementId, "interstitial onInterstitialDismissed");
                // Dismissal is the only normal path that re-opens interstitial loading after a
                // successful load.
                isInterstitialLimit = false;
                if (listener != null) {
                    if (appLovinHandler == null) {
                        appLovinHandler = new Handler(Looper.getMainLooper());
                    }
                    appLovinHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInterstitialClose();
                        }
                    });
                }
                // Removed after dismissal, so isInterstitialAvailable becomes false for this adId.
                clearShowedAppLovinInterstitial(adId);
            }
        });

        theDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                errorLog(placementId, "interstitial adClicked");

                if (listener != null) {
                    if (appLovinHandler == null) {
                        appLovinHandler = new Handler(Looper.getMainLooper());
                    }
                    appLovinHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInterstitialClick();
                        }
                    });
                }
            }
        });

        errorLog(placementId, "interstitial show start");
        // The listeners must be set before this call so that the display and click events reach
        // them.
        theDialog.showAndRender(appLovinInterstitial);
    }


    @Override
    public boolean isRewardedVideoAvailable(String payload) {
        // The payload is used as the key into rewardedAds, so it must match the adId the ad was
        // stored under.
        AppLovinIncentivizedInterstitial rewardAd = rewardedAds.get(payload);
        if (rewardAd != null) {
            return rewardAd.isAdReadyToDisplay();
        }
        return false;
    }

    @Override
    public boolean isInterstitialAvailable(String payload) {
        AppLovinAd appLovinInterstitial = getAppLovinInterstitial(payload);
        // Available only when an ad is stored under the key and its getAdIdNumber() is not zero.
        return appLovinInterstitial != null && appLovinInterstitial.getAdIdNumber() != 0;
    }

    @Override
    public String getMediationSDKVersion() {
        // Reports the version constant of the bundled AppLovin SDK.
        return AppLovinSdk.VERSION;
    }

    @Override
    public String getAdapterVersion() {
        // Comes from this adapter's BuildConfig, which is separate from the SDK version above.
        return BuildConfig.VERSION_NAME;
    }
}
