/*
 * Connects the mediation layer's banner, native, interstitial and rewarded-video contracts to the
 * Audience Network SDK. Each load starts with a bidding request on a background executor through
 * requestBidder. On success, the matching *Real method builds the SDK ad with the returned bid
 * string and a listener. When the SDK reports the ad loaded, the ad is stored in a per-format map
 * keyed by adId. Show methods look the ad up by that same adId and register the caller's show
 * listener in the inherited listener maps that the SDK callbacks read, so a successful load must
 * come before a show with the same adId.
 */
package com.talvirio.sdk.ads.adapters.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnNativeTemplateStateListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves all four formats at once; all of its state lives in adId-keyed maps, plus
 * the placementId-keyed template listeners used by native ads, so different ad requests are told
 * apart only by the adId or placementId the caller passes.
 */
public class FacebookAdapter extends AbstractAdapter implements MediationBannerAd,
        MediationNativeAd, MediationInterstitialAd, MediationRewardedVideoAd {


    /**
     * Holds rewarded ads only after onAdLoaded, keyed by adId; clearShowedRewardedVideo destroys
     * and drops an entry when the video closes or a show attempt finds it unusable.
     */
    private Map<String, RewardedVideoAd> rewardedVideoAds;
    /**
     * Holds interstitials only after onAdLoaded, keyed by adId; clearShowedInterstitial destroys
     * and drops an entry on dismiss or on an SDK error.
     */
    private Map<String, InterstitialAd> interstitialAds;
    /**
     * Native ads stored by saveFacebookNativeSource on load success; every lookup through
     * getFacebookNativeImpressionSource reads from this map first.
     */
    private Map<String, NativeAd> nativeFacebookCachedSources;
    private Map<String, NativeBannerAd> nativeFacebookBannerCachedSources;
    /**
     * Rewritten on every native lookup with whatever the cached map holds for that adId, including
     * null, so its entries always mirror the cached map as of the last lookup.
     */
    private Map<String, NativeAd> nativeFacebookImpressionSources;
    private Map<String, NativeBannerAd> nativeFacebookBannerImpressionSources;
    /**
     * Marks adIds whose banner has already reported onAdLoaded. A repeated callback for the same
     * adId then neither stores the view again nor notifies the listener again. The shown code only
     * adds entries, so each adId reports a banner load at most once for this adapter's lifetime.
     */
    private Map<String, Boolean> bannerLoad;
    /**
     * Loaded banner views by adId; showBannerAd attaches them to the host view, and
     * destroyBannerAd destroys and removes them.
     */
    private Map<String, AdView> facebookBannerViews;


    /**
     * Every map is created eagerly here, so the format methods can read and write them without
     * null checks.
     */
    public FacebookAdapter(String adapterName) {
        super(adapterName);
        rewardedVideoAds = new HashMap<>();
        interstitialAds = new HashMap<>();
        nativeFacebookCachedSources = new HashMap<>();
        nativeFacebookBannerCachedSources = new HashMap<>();
        nativeFacebookImpressionSources = new HashMap<>();
        nativeFacebookBannerImpressionSources = new HashMap<>();
        bannerLoad = new HashMap<>();
        facebookBannerViews = new HashMap<>();
    }


    /**
     * Returns an adapter only when ConfigCheckHelper finds the Audience Network class
     * com.facebook.ads.Ad; otherwise it returns null, so the caller must null-check before
     * registering the adapter.
     */
    public static FacebookAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper
                .checkIfPackageMainClass("com.facebook.ads.Ad")) {
            return new FacebookAdapter(adapterName);
        } else {
            return null;
        }
    }

    @Override
    public String getAdapterName() {
        return super.getAdapterName();
    }


    /**
     * Starts the Audience Network SDK only if it is not already initialized. Both Exception and
     * Error are caught, so a missing or failing SDK only prints a stack trace and does not stop
     * the host. The entity and listener arguments are not used here.
     */
    @Override
    protected void init(Context context, final AdUnitEntity entity, final OnVideoPlacementAvailableListener listener) {
        try {
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds.initialize(context);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared first step of every load: the bid request runs on the FBThreadUtils executor rather
     * than on the caller's thread, and its listener hands the resulting bid string to the format's
     * *Real loader or reports the failure.
     */
    private void requestBidder(final String placementId, final String appId, final String adUnitId,
                               final OnBidderRequestListener bidderRequestListener) {
        FBThreadUtils.getThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The bid uses the adapter's own getContext() and a base request string derived
                // from placementId by the inherited getBaseRequestString, not the context passed
                // to the load call.
                FBBiddingRequest.getInstance().request(getContext(), appId, adUnitId,
                        getBaseRequestString(placementId), false, bidderRequestListener);
            }
        });
    }


    @Override
    public void loadInterstitialAd(Context context, String placementId, String sourceId,
                                   final String adId, AdUnitEntity entity, final OnInterstitialLoadListener loadListener) {

        // A bidding failure never reaches the SDK. The caller gets code -1 with the bidder's code
        // and message joined without a separator; for example, code 2 and "timeout" become
        // "2timeout".
        requestBidder(placementId, entity.getNetworkAppId(), sourceId, new OnBidderRequestListener() {
            @Override
            public void onSuccess(String bidMessage) {
                loadInterstitialAdReal(context, placementId, sourceId, adId, bidMessage, loadListener);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(-1,
                            errorCode + errorMessage);
                }
            }
        });
    }


    /**
     * Builds the interstitial with the bid attached. The ad enters interstitialAds only inside
     * onAdLoaded, so isInterstitialAvailable stays false until the SDK confirms the load.
     */
    private void loadInterstitialAdReal(Context context, final String placementId, String sourceId,
                                        final String adId, String bidMessage,
                                        final OnInterstitialLoadListener loadListener) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, sourceId);

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        errorLog(placementId, "interstitial " + "onInterstitialDisplayed");
                        // The show listener is taken from the inherited interstitialShowListeners
                        // map, which showInterstitialAd fills just before calling show(); if none
                        // is registered for adId, the impression is simply not reported.
                        OnInterstitialShowListener interstitialShowListener = (OnInterstitialShowListener) interstitialShowListeners.get(adId);
                        if (interstitialShowListener != null) {
                            interstitialShowListener.onInterstitialImpression();
                        }

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        errorLog(placementId, "interstitial " + "onInterstitialDismissed");
                        OnInterstitialShowListener interstitialShowListener = (OnInterstitialShowListener) interstitialShowListeners.get(adId);
                        if (interstitialShowListener != null) {
                            interstitialShowListener.onInterstitialClose();
                        }
                        // Dismissal destroys and removes the stored ad, so the same adId cannot be
                        // shown again without a fresh load.
                        clearShowedInterstitial(adId);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        errorLog(placementId, "interstitial " + "onError" + "--code:" + adError.getErrorCode() + "---message:" + adError.getErrorMessage());
                        // Any stored ad for adId is destroyed first. The error then goes to the
                        // load-time listener with the SDK's code and a fixed message, whether it
                        // happens during load or later.
                        clearShowedInterstitial(adId);
                        if (loadListener != null) {
                            loadListener.onInterstitialLoadFailed(adError.getErrorCode(), "third load failed");
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        errorLog(placementId, "interstitial " + "onAdLoaded");
                        interstitialAds.put(adId, interstitialAd);
                        if (loadListener != null) {
                            // The success callback carries null; the mediation layer identifies
                            // the loaded ad by the adId it passed in.
                            loadListener.onInterstitialLoadSuccess(null);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        errorLog(placementId, "interstitial " + "onAdClicked");
                        OnInterstitialShowListener interstitialShowListener = (OnInterstitialShowListener) interstitialShowListeners.get(adId);
                        if (interstitialShowListener != null) {
                            interstitialShowListener.onInterstitialClick();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        errorLog(placementId, "interstitial " + "onLoggingImpression");
                    }
                })
                .withBid(bidMessage)
                .build();

        errorLog(placementId, "interstitial " + "load start");
        // Loading is asynchronous: this call returns at once, and every outcome arrives only
        // through the listener above.
        interstitialAd.loadAd(loadAdConfig);
    }


    /**
     * Follows the same bid-then-load path as interstitials, with bidding failures reported as code
     * -1 and the joined bidder code and message.
     */
    @Override
    public void loadRewardedVideo(final Context context, final String placementId, final String sourceId,
                                  final String adId, AdUnitEntity entity, final OnRewardedVideoLoadListener listener) {

        requestBidder(placementId, entity.getNetworkAppId(), sourceId, new OnBidderRequestListener() {
            @Override
            public void onSuccess(String bidMessage) {
                loadRewardedVideoReal(context, placementId, sourceId, adId, bidMessage, listener);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onLoadFailed(-1, errorCode + errorMessage);
                }
            }
        });
    }


    /**
     * Builds the rewarded ad with the bid. As with interstitials, the ad is stored only in
     * onAdLoaded, and the show-time callbacks find their listener in the inherited
     * videoShowListeners map by adId.
     */
    private void loadRewardedVideoReal(Context context, final String placementId, String sourceId,
                                       final String adId, String bidMessage,
                                       final OnRewardedVideoLoadListener listener) {
        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, sourceId);
        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        errorLog(placementId, "reward " + "onError" + "---code:" + adError.getErrorCode());
                        // Besides failing the load, an SDK error tells the inherited
                        // availableListener that this placement has no video, so placement-level
                        // availability stays in step.
                        if (availableListener != null) {
                            availableListener.onVideoPlacementAvailableListener(placementId, false);
                        }
                        if (listener != null) {
                            listener.onLoadFailed(adError.getErrorCode(), "third load failed");
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        errorLog(placementId, "reward " + "onAdLoaded");
                        rewardedVideoAds.put(adId, rewardedVideoAd);
                        if (listener != null) {
                            listener.onLoadSuccess(null);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        errorLog(placementId, "reward " + "onAdClicked");
                        OnAdapterVideoShowListener videoShowListener = (OnAdapterVideoShowListener) videoShowListeners.get(adId);
                        if (videoShowListener != null) {
                            videoShowListener.onVideoClick();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        errorLog(placementId, "reward " + "onLoggingImpression");
                        // The SDK's impression log is what the mediation layer receives as the
                        // video start.
                        OnAdapterVideoShowListener videoShowListener = (OnAdapterVideoShowListener) videoShowListeners.get(adId);
                        if (videoShowListener != null) {
                            videoShowListener.onVideoStart();
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        errorLog(placementId, "reward " + "onRewardedVideoCompleted");
                        errorLog(placementId, "reward " + "onRewarded");

                        OnAdapterVideoShowListener videoShowListener = (OnAdapterVideoShowListener) videoShowListeners.get(adId);
                        if (videoShowListener != null) {
                            // Completion is reported as finish and then reward, in that order. The
                            // reward identifier is the string "0" together with the placementId.
                            videoShowListener.onVideoFinish();
                            videoShowListener.onVideoRewarded(String.valueOf(0), placementId);
                        }
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        errorLog(placementId, "reward " + "onRewardedVideoClosed");
                        OnAdapterVideoShowListener videoShowListener = (OnAdapterVideoShowListener) videoShowListeners.get(adId);
                        if (videoShowListener != null) {
                            videoShowListener.onVideoClose();
                        }
                        // On close, the show listener is dropped and the ad destroyed, so any
                        // later callback for this adId finds no listener and has no effect.
                        videoShowListeners.remove(adId);
                        clearShowedRewardedVideo(adId);
                    }
                })
                .withBid(bidMessage)
                .build();

        errorLog(placementId, "reward " + "load start");
        rewardedVideoAd.loadAd(loadAdConfig);

    }


    /**
     * Shows only an ad that is stored, loaded and not invalidated, which is the same test
     * isRewardedVideoAvailable applies. The listener is registered before show() so callbacks
     * fired during the show can find it.
     */
    @Override
    public void showRewardedVideo(Context context, com.talvirio.sdk.ads.entity.RewardedVideoAd ad,
                                  OnAdapterVideoShowListener videoShowListener) {

        String adId = ad.getAdId();
        String placementId = ad.getPlacementId();

        RewardedVideoAd rewardedVideoAd = rewardedVideoAds.get(adId);

        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()
                && !rewardedVideoAd.isAdInvalidated()) {
            errorLog(placementId, "reward " + "show start");
            videoShowListeners.put(adId, videoShowListener);
            rewardedVideoAd.show();
        } else {
            // In the failure branch the placement is marked unavailable, the caller gets error -1,
            // and any stale entry for adId is destroyed and removed.
            errorLog(placementId, "reward " + "show error,callback error");
            if (availableListener != null) {
                availableListener.onVideoPlacementAvailableListener(placementId, false);
            }
            if (videoShowListener != null) {
                videoShowListener.onVideoError(-1, "third source error");
            }
            clearShowedRewardedVideo(adId);

        }
    }


    /**
     * Uses the same loaded-and-valid test as the rewarded path. On failure, however, it only
     * notifies the show listener: it leaves any stored entry in place and does not call
     * availableListener.
     */
    @Override
    public void showInterstitialAd(Context context, com.talvirio.sdk.ads.entity.InterstitialAd ad,
                                   OnInterstitialShowListener interstitialShowListener) {
        String adId = ad.getAdId();
        String placementId = ad.getPlacementId();

        InterstitialAd interstitialAd = interstitialAds.get(adId);

        if (interstitialAd != null && interstitialAd.isAdLoaded()
                && !interstitialAd.isAdInvalidated()) {
            errorLog(placementId, "interstitial " + "show start");
            interstitialShowListeners.put(adId, interstitialShowListener);
            interstitialAd.show();
        } else {
            errorLog(placementId, "interstitial " + "show error,callback error");
            if (interstitialShowListener != null) {
                interstitialShowListener.onInterstitialError(-1, "third source error");
            }

        }
    }


    /**
     * The context argument is not passed on; loadNativeAdReal builds the ad with the adapter's own
     * getContext().
     */
    @Override
    public void loadNativeAd(Context context, final String placementId, String sourceId,
                             final String adId, AdUnitEntity entity, AdSize adSize, final OnNativeLoadListener loadListener) {

        requestBidder(placementId, entity.getNetworkAppId(), sourceId, new OnBidderRequestListener() {
            @Override
            public void onSuccess(String bidMessage) {
                loadNativeAdReal(placementId, sourceId, adId, bidMessage, loadListener);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (loadListener != null) {
                    loadListener.onNativeLoadFailed(-1, errorCode + errorMessage);
                }
            }
        });
    }


    /**
     * Builds the native ad with the bid. Click and impression callbacks go to template listeners
     * looked up by placementId, while the loaded ad itself is stored by adId.
     */
    private void loadNativeAdReal(final String placementId, String sourceId, final String adId,
                                  String bidMessage, final OnNativeLoadListener loadListener) {
        final NativeAd nativeAd = new NativeAd(getContext(), sourceId);
        NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeAd.buildLoadAdConfig()
                .withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        errorLog(placementId, "onMediaDownloaded");
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        errorLog(placementId, "onError" + ":errorCode:" + adError.getErrorCode() + "---message:" + adError.getErrorMessage());
                        if (loadListener != null) {
                            loadListener.onNativeLoadFailed(adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMessage() : "facebook error");
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        errorLog(placementId, "native onAdLoaded" + ":" + ad);
                        // Success counts only when the callback's ad is this exact NativeAd
                        // instance. A null or different ad is reported as a failure with "success
                        // but null".
                        if (ad != null && nativeAd == ad) {
                            errorLog(placementId, "native onAdLoaded" + ":" + "placementId:::" + ad.getPlacementId());
                            errorLog(placementId, "native onAdLoaded" + ":" + "isAdInvalidated:::" + ad.isAdInvalidated());
                            errorLog(placementId, "native onAdLoaded" + ":" + "adBodyText:::" + nativeAd.getAdBodyText());
                            errorLog(placementId, "native onAdLoaded" + ":" + "adHeadLine:::" + nativeAd.getAdHeadline());
                            errorLog(placementId, "native onAdLoaded" + ":" + "advertiserName:::" + nativeAd.getAdvertiserName());
                            errorLog(placementId, "native onAdLoaded" + ":" + "adsocialContext:::" + nativeAd.getAdSocialContext());
                            errorLog(placementId, "native onAdLoaded" + ":" + "sponsoredTranslation:::" + nativeAd.getSponsoredTranslation());
                            errorLog(placementId, "native onAdLoaded" + ":" + "hasCallToAction:::" + nativeAd.hasCallToAction());
                            errorLog(placementId, "native onAdLoaded" + ":" + "adCallToAction:::" + nativeAd.getAdCallToAction());
                            errorLog(placementId, "native onAdLoaded" + ":" + "adChoicesImageUrl:::" + nativeAd.getAdChoicesImageUrl());
                            errorLog(placementId, "native onAdLoaded" + ":" + "adChoicesText:::" + nativeAd.getAdChoicesText());
                            errorLog(placementId, "native onAdLoaded" + ":" + "adChoicesImage:::" + nativeAd.getAdChoicesIcon());
                            errorLog(placementId, "native onAdLoaded" + ":" + "adChoicesLinkUrl:::" + nativeAd.getAdChoicesLinkUrl());
                            errorLog(placementId, "native onAdLoaded" + ":" + "adLinkDescription:::" + nativeAd.getAdLinkDescription());
                            // Only the cached map is written here; the impression map is filled
                            // later, whenever the ad is looked up by adId.
                            saveFacebookNativeSource(adId, nativeAd);

                            if (loadListener != null) {
                                loadListener.onNativeLoadSuccess(null);
                            }
                        } else {
                            if (loadListener != null) {
                                loadListener.onNativeLoadFailed(-1, "success but null");
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        errorLog(placementId, "native onAdClicked");
                        // Unlike the other formats, template listeners are keyed by placementId,
                        // so native ads loaded under the same placement share one listener.
                        OnNativeTemplateStateListener templateStateListener = (OnNativeTemplateStateListener) templateListeners.get(placementId);
                        if (templateStateListener != null) {
                            templateStateListener.onTemplateClick();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        errorLog(placementId, "native onLoggingImpression");
                        OnNativeTemplateStateListener templateStateListener = (OnNativeTemplateStateListener) templateListeners.get(placementId);
                        if (templateStateListener != null) {
                            templateStateListener.onTemplateImpression();
                        }
                    }
                })
                .withBid(bidMessage)
                .build();
        errorLog(placementId, "native load start");
        nativeAd.loadAd(loadAdConfig);
    }


    /**
     * The only combination handled is template type -1 rendered into a CustomNoxNativeView; every
     * other case reports "not support". The filler receives whatever the lookup returns for the
     * adId, which may be null.
     */
    @Override
    public void showNativeAd(NoxNativeView nativeView, com.talvirio.sdk.ads.entity.NativeAd nativeAd, OnNativeShowListener onNativeShowListener) {
        if (nativeAd.getTemplateType() == -1) {
            if (nativeView instanceof CustomNoxNativeView) {
                NativeAd facebookNativeAd = getFacebookNativeImpressionSource(nativeAd.getAdId());
                FacebookCustomNativeViewFiller.fillFacebookNative((CustomNoxNativeView) nativeView, nativeAd, facebookNativeAd, onNativeShowListener);
            } else {
                if (onNativeShowListener != null) {
                    onNativeShowListener.onTemplateError(-1, "not support");
                }
            }

        } else {
            if (onNativeShowListener != null) {
                onNativeShowListener.onTemplateError(-1, "not support");
            }
        }
    }


    @Override
    public void destroyNativeAd(String adId) {
        // The lookup also writes the impression map; removeFacebookNativeSource below then clears
        // the entry from both maps.
        NativeAd facebookNativeAd = getFacebookNativeImpressionSource(adId);
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        removeFacebookNativeSource(adId);
    }


    /**
     * Valid means stored for adId and not invalidated by the SDK; an empty adId or a missing entry
     * gives false.
     */
    @Override
    public boolean isNativeAdValid(String adId) {
        NativeAd nativeAd = getFacebookNativeImpressionSource(adId);
        if (nativeAd != null && !nativeAd.isAdInvalidated()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The title returned is the advertiser name, not the headline, and it is null when the wrapper
     * is null or no native ad is stored for its adId.
     */
    @Override
    public String getNativeAdTitle(com.talvirio.sdk.ads.entity.NativeAd nativeAd) {
        if (nativeAd == null) {
            return null;
        } else {
            NativeAd facebookNativeAd = getFacebookNativeImpressionSource(nativeAd.getAdId());
            if (facebookNativeAd != null) {
                return facebookNativeAd.getAdvertiserName();
            } else {
                return null;
            }
        }
    }

    /**
     * Replaces every child of the host view with a fresh SDK MediaView that fills it in both
     * directions; a null host view returns without doing anything.
     */
    @Override
    public void fillNoxMediaView(NoxMediaView mediaView, com.talvirio.sdk.ads.entity.NativeAd nativeAd, NoxMediaListener mediaListener) {
        if (mediaView == null) {
            return;
        }
        MediaView facebookMediaView = new MediaView(mediaView.getContext());
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        mediaView.removeAllViews();
        mediaView.addView(facebookMediaView, mediaParams);
    }


    public void saveFacebookNativeSource(String adId, NativeAd nativeAd) {
        nativeFacebookCachedSources.put(adId, nativeAd);
    }

    /**
     * An empty adId gives null. Otherwise the cached entry, possibly null, is copied into the
     * impression map and read back, so the result always equals the cached entry.
     */
    public NativeAd getFacebookNativeImpressionSource(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        NativeAd nativeAd = nativeFacebookCachedSources.get(adId);
        nativeFacebookImpressionSources.put(adId, nativeAd);
        return nativeFacebookImpressionSources.get(adId);
    }

    /**
     * Removes the adId from both native maps; an empty adId leaves both unchanged.
     */
    public void removeFacebookNativeSource(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        nativeFacebookImpressionSources.remove(adId);
        nativeFacebookCachedSources.remove(adId);
    }


    /**
     * Follows the same bid-then-load path. The size is checked only in loadBannerAdReal, so an
     * unsupported size still goes through a bidding round first.
     */
    @Override
    public void loadBannerAd(final Context context, final String placementId, final String sourceId,
                             final String adId, AdUnitEntity entity, final AdSize adSize,
                             final OnBannerAdListener bannerListener) {

        requestBidder(placementId, entity.getNetworkAppId(), sourceId, new OnBidderRequestListener() {
            @Override
            public void onSuccess(String bidMessage) {
                loadBannerAdReal(context, placementId, sourceId, adId, adSize, bidMessage, bannerListener);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (bannerListener != null) {
                    bannerListener.onAdError(-1, errorCode + errorMessage);
                }
            }
        });
    }


    private void loadBannerAdReal(Context context, final String placementId, String sourceId,
                                  final String adId, AdSize adSize, String bidMessage,
                                  final OnBannerAdListener bannerListener) {

        com.facebook.ads.AdSize bannerSize;
        // Exactly three sizes are mapped: 320x50 to BANNER_HEIGHT_50, 320x100 to BANNER_HEIGHT_90,
        // and 300x250 to RECTANGLE_HEIGHT_250. Any other size, such as 728x90, fails with "size
        // not support" before any SDK view is created. The check needs a non-null adSize with
        // non-null width and height.
        if (adSize.getWidth().intValue() == 320 && adSize.getHeight().intValue() == 50) {
            bannerSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        } else if (adSize.getWidth().intValue() == 320 && adSize.getHeight().intValue() == 100) {
            bannerSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else if (adSize.getWidth().intValue() == 300 && adSize.getHeight().intValue() == 250) {
            bannerSize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        } else {
            if (bannerListener != null) {
                bannerListener.onAdError(-1, "size not support");
            }
            return;
        }

        try {
            // The try block covers both building and starting the load, so an exception or Error
            // from the SDK reaches the caller as code -1 "load exception".
            final AdView banner = new AdView(context, sourceId, bannerSize);
            AdView.AdViewLoadConfig loadAdConfig = banner.buildLoadAdConfig()
                    .withAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            errorLog(placementId, "banner " + "onError" + ":" + adError.getErrorCode() + "," + adError.getErrorMessage());
                            if (bannerListener != null) {
                                bannerListener.onAdError(adError.getErrorCode(), adError.getErrorMessage());
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // The first onAdLoaded for an adId stores the view and notifies the
                            // caller; later ones for the same adId are ignored, as bannerLoad
                            // records.
                            if (!bannerLoad.containsKey(adId)) {
                                errorLog(placementId, "banner " + "onAdLoaded");
                                bannerLoad.put(adId, true);
                                saveFacebookBannerViewByAdId(adId, banner);
                                if (bannerListener != null) {
                                    bannerListener.onAdLoaded(null);
                                }
                            }

                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            errorLog(placementId, "banner " + "onAdClicked");
                            if (bannerListener != null) {
                                bannerListener.onAdClick();
                            }
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            errorLog(placementId, "banner " + "onLoggingImpression");
                            if (bannerListener != null) {
                                bannerListener.onAdImpression();
                            }
                        }
                    }).withBid(bidMessage)
                    .build();
            errorLog(placementId, "banner " + "load start");
            banner.loadAd(loadAdConfig);
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (bannerListener != null) {
                bannerListener.onAdError(-1, "load exception");
            }
        }


    }


    @Override
    public void showBannerAd(NoxBannerView bannerView, BannerAd bannerAd, OnBannerShowListener bannerShowListener) {
        String placementId = bannerAd.getPlacementId();
        AdView banner = getFacebookBannerView(bannerAd.getAdId());
        if (banner != null) {
            try {
                errorLog(placementId, "banner " + "show start");
                // A View can have only one parent, so a banner shown before is first detached from
                // its old container; adding it while it is still attached would throw.
                if (banner.getParent() != null) {
                    ((NoxBannerView) banner.getParent()).removeView(banner);
                }
                // The host is emptied first, so it holds only this banner. Any failure in these
                // steps is reported as "show exception" instead of being thrown.
                bannerView.removeAllViews();
                bannerView.addView(banner);
            } catch (Exception | Error e) {
                e.printStackTrace();
                if (bannerShowListener != null) {
                    bannerShowListener.onBannerError(-1, "show exception");
                }
            }
        } else {
            // A missing banner means no successful load for this adId, or one already destroyed.
            errorLog(placementId, "banner " + "show error,callback error");
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "third source error");
            }
        }
    }


    /**
     * Destroys the SDK view if one is stored and always removes the map entry, so a later show for
     * this adId reports "third source error".
     */
    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        errorLog("destroy banner");
        String adId = bannerAd.getAdId();
        AdView banner = getFacebookBannerView(adId);
        if (banner != null) {
            banner.destroy();
        }
        removeFacebookBannerView(adId);
    }

    private void saveFacebookBannerViewByAdId(String adId, AdView adView) {
        facebookBannerViews.put(adId, adView);
    }

    /**
     * Returns null for an adId with no stored banner, which showBannerAd and destroyBannerAd treat
     * as nothing to show or destroy.
     */
    private AdView getFacebookBannerView(String adId) {
        if (facebookBannerViews.containsKey(adId)) {
            return facebookBannerViews.get(adId);
        } else {
            return null;
        }
    }

    private void removeFacebookBannerView(String adId) {
        facebookBannerViews.remove(adId);
    }


    /**
     * True only when an ad is stored for adId, is non-null, has loaded and is not invalidated;
     * showRewardedVideo applies the same test before calling show().
     */
    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        boolean isAvailable = false;
        if (rewardedVideoAds.containsKey(adId)) {
            RewardedVideoAd rewardedVideoAd = rewardedVideoAds.get(adId);
            if (rewardedVideoAd != null) {
                if (!rewardedVideoAd.isAdInvalidated() && rewardedVideoAd.isAdLoaded()) {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Applies the same stored, loaded and not-invalidated test that showInterstitialAd uses before
     * calling show().
     */
    @Override
    public boolean isInterstitialAvailable(String adId) {
        boolean isAvailable = false;
        if (interstitialAds.containsKey(adId)) {
            InterstitialAd interstitialAd = interstitialAds.get(adId);
            if (interstitialAd != null) {
                if (!interstitialAd.isAdInvalidated() && interstitialAd.isAdLoaded()) {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }


    /**
     * An empty adId is ignored. A stored ad is destroyed before it is removed, so the SDK object
     * is released and not just dropped from the map.
     */
    private void clearShowedInterstitial(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        if (interstitialAds.containsKey(adId)) {
            InterstitialAd interstitialAd = interstitialAds.get(adId);
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAds.remove(adId);
        }
    }


    /**
     * Same destroy-then-remove rule as for interstitials; it runs both after a close and after a
     * failed show.
     */
    private void clearShowedRewardedVideo(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        if (rewardedVideoAds.containsKey(adId)) {
            RewardedVideoAd rewardedVideoAd = rewardedVideoAds.get(adId);
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
            rewardedVideoAds.remove(adId);
        }
    }


    /**
     * After the base class handles the flag, it is also passed to the SDK's
     * AdSettings.setDebugBuild, so SDK debug behaviour follows the mediation debug mode.
     */
    @Override
    public void setDebugMode(Context context, AdUnitEntity entity, boolean isDebug) {
        super.setDebugMode(context, entity, isDebug);
        AdSettings.setDebugBuild(isDebug);
    }

    @Override
    public String getAdapterVersion() {
        return "6.11.0.3";
    }

    @Override
    public String getMediationSDKVersion() {
        return "6.11.0";
    }

}
