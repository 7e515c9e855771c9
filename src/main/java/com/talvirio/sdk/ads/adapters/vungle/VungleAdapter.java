/*
 * Bridges the mediation layer's banner, interstitial and rewarded video requests to the Vungle
 * SDK. Loads go through Vungle.loadAd or Banners.loadBanner keyed by the source id. A successful
 * full-screen load records the id the SDK reports under the mediation ad id, so availability
 * checks can later ask Vungle.canPlayAd; shows check canPlayAd again and translate PlayAdCallback
 * events into the mediation listeners. Per-source-id Boolean maps act as busy flags: a load sets
 * the flag, and load errors, show errors, ad end or banner destruction clear it, so the same
 * source id cannot be loaded twice at once. Banner views fetched on show are kept by ad id until
 * destroyBannerAd, and the SDK must be initialised through initForResult or init before loads
 * succeed.
 */
package com.talvirio.sdk.ads.adapters.vungle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance implements all three mediation ad-format interfaces, so a single adapter object
 * serves banner, interstitial and rewarded video requests, with all per-ad state kept in the maps
 * below.
 */
public class VungleAdapter extends AbstractAdapter implements MediationBannerAd,
                                                              MediationInterstitialAd,
                                                              MediationRewardedVideoAd {
    /**
     * Mode tags for VungleBannerLoadCallback: with VUNGLE_BANNER_TYPE a successful load is
     * reported only the first time for an ad id, with VUNGLE_NATIVE_TYPE every successful load is
     * reported. loadBannerAd passes the native type for both supported sizes.
     */
    private static final int VUNGLE_BANNER_TYPE = 0;
    private static final int VUNGLE_NATIVE_TYPE = 1;

    /**
     * Maps the mediation ad id to the id Vungle returned from a successful interstitial load;
     * isInterstitialAvailable reads it, and a show that finds the ad unplayable removes the entry.
     */
    private Map<String, String> interstitialAds = new HashMap<>();
    /**
     * Busy flag per interstitial source id: true from load start until a load error, show error,
     * ad end or a failed canPlayAd check on show; a missing key counts as false.
     */
    private Map<String, Boolean> interstitialLimitMap = new HashMap<>();
    /**
     * Same role as interstitialAds, for rewarded video loads.
     */
    private Map<String, String> rewardedVideoAds = new HashMap<>();
    /**
     * Same busy-flag rules as interstitialLimitMap, for rewarded video source ids.
     */
    private Map<String, Boolean> rewardedVideoLimitMap = new HashMap<>();
    /**
     * Ad ids whose banner load has already been reported to the listener; this class adds entries
     * and does not remove them.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();
    /**
     * Busy flag per banner source id, even though its helper methods name the key placementId.
     */
    private Map<String, Boolean> isBannerLimited = new HashMap<>();

    /**
     * Banner views returned by Banners.getBanner, keyed by ad id, so destroyBannerAd can find and
     * destroy the view belonging to a BannerAd.
     */
    private Map<String, Object> bannerViews = new HashMap<>();

    /**
     * Returns null instead of an adapter when ConfigCheckHelper.checkIfPackageMainClass reports
     * the Vungle entry class as absent, so callers must handle a null result.
     */
    public static VungleAdapter setupAdapter(String placementId) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.vungle.warren.Vungle")) {
            return new VungleAdapter(placementId);
        }
        return null;
    }

    public VungleAdapter(String placementId) {
        super(placementId);
    }

    @Override
    protected void initForResult(Context context, AdUnitEntity adUnitEntity,
            final OnAdapterInitListener initListener) {
        errorLog("adapter init start");
        // Uses the network app id from the ad unit and hands the SDK the application context
        // rather than whatever context the caller passed in.
        Vungle.init(adUnitEntity.getNetworkAppId(), context.getApplicationContext(),
                new InitCallback() {
                    @Override
                    public void onSuccess() {
                        // The listener can be null, as it is when init delegates here, so each
                        // callback checks it before use.
                        if (null != initListener) {
                            initListener.onInitSuccess();
                        }
                    }

                    @Override
                    public void onError(VungleException e) {
                        if (null != initListener) {
                            initListener.onInitFailed();
                        }
                    }

                    // Auto-cached ads are not tracked; availability comes only from explicit loads
                    // in this class.
                    @Override
                    public void onAutoCacheAdAvailable(String s) {}
                });
    }

    /**
     * A missing key or a null value means not busy; the catch turns any failure while reading or
     * casting the value into false.
     */
    private boolean isInterstitialLimited(String sourceId) {
        try {
            if (interstitialLimitMap.containsKey(sourceId)) {
                Object value = interstitialLimitMap.get(sourceId);
                if (null != value) {
                    return (Boolean) value;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Entries are overwritten with false rather than removed, so the key stays in the map after
     * release.
     */
    private void setInterstitialLimit(String sourceId, boolean limit) {
        interstitialLimitMap.put(sourceId, limit);
    }

    @Override
    public void loadInterstitialAd(final Context context, final String placementId,
            final String sourceId, final String adId, AdUnitEntity adUnitEntity, final
            OnInterstitialLoadListener loadListener) {
        // A second load for a source id whose earlier request is still loading, or whose loaded ad
        // has not yet ended, is refused at once with code -1 without calling the SDK.
        if (isInterstitialLimited(sourceId)) {
            if (null != loadListener) {
                loadListener.onInterstitialLoadFailed(
                        -1, "has request for the same sourceId");
            }
            return;
        }
        // The flag is set before the SDK call so it already covers the request while the SDK works
        // on it.
        setInterstitialLimit(sourceId, true);
        errorLog(placementId, "interstitial load start");
        Vungle.loadAd(sourceId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String s) {
                errorLog(placementId, "interstitial  onAdLoaded");
                // Stores the id Vungle reports under the mediation ad id; the success callback
                // passes null, so callers learn readiness only through isInterstitialAvailable.
                interstitialAds.put(adId, s);
                if (null != loadListener) {
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onError(String s, VungleException e) {
                // Clearing the flag lets the same source id be retried after a load failure.
                setInterstitialLimit(sourceId, false);
                // The exception can be null, in which case a fixed message is reported instead.
                String errorMsg = e == null ? "third load error" : e.toString();
                errorLog(placementId, "interstitial  onError---msg:" + errorMsg);
                if (null != loadListener) {
                    loadListener.onInterstitialLoadFailed(-1, errorMsg);
                }
            }
        });
    }

    /**
     * Shared by both full-screen show paths; the only setting applied to the AdConfig is the mute
     * state from isMuted.
     */
    private void showVungleAd(String sourceId, PlayAdCallback playAdCallback) {
        AdConfig config = new AdConfig();
        config.setMuted(isMuted());
        Vungle.playAd(sourceId, config, playAdCallback);
    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd ad,
            final OnInterstitialShowListener
                    listener) {
        final String adId = ad.getAdId();
        final String placementId = ad.getPlacementId();
        final String sourceId = ad.getSourceId();
        // Readiness is checked against the source id carried by the InterstitialAd, not the id
        // stored in interstitialAds.
        if (Vungle.canPlayAd(sourceId)) {
            errorLog(placementId, "interstitial show start");
            showVungleAd(sourceId, new PlayAdCallback() {

                @Override
                public void onAdStart(String s) {
                    errorLog(placementId, "interstitial  onAdStart");
                    if (null != listener) {
                        // The impression is reported when the ad starts, not on onAdViewed.
                        listener.onInterstitialImpression();
                    }
                }

                @Override
                public void creativeId(String s) {
                    errorLog(placementId, "interstitial creativeId :" + s);
                }

                // The three-argument onAdEnd only logs; closing and freeing the source id happen
                // in the one-argument onAdEnd.
                @Override
                public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView,
                        boolean wasCallToActionTriggered) {
                    errorLog(placementId, "interstitial  onAdEnd id:" + placementReferenceId + "--completed:" + wasSuccessfulView + "--isCTAClicked:" + wasCallToActionTriggered);

                }

                @Override
                public void onAdEnd(String s) {
                    errorLog(placementId, "interstitial  onAdEnd id:" + s);
                    // The flag is cleared before onInterstitialClose, so a listener that starts a
                    // new load for this source id from the close callback is not refused.
                    setInterstitialLimit(sourceId, false);
                    if (null != listener) {
                        listener.onInterstitialClose();
                    }
                }

                @Override
                public void onAdClick(String s) {
                    errorLog(placementId, "interstitial onAdClick id:" + s);
                    if (null != listener) {
                        listener.onInterstitialClick();
                    }
                }

                // Interstitials grant no reward; the event is only logged.
                @Override
                public void onAdRewarded(String s) {
                    errorLog(placementId, "interstitial onAdRewarded id:" + s);

                }

                @Override
                public void onAdLeftApplication(String s) {
                    errorLog(placementId, "interstitial onAdLeftApplication id:" + s);
                }

                @Override
                public void onError(String s, VungleException e) {
                    // A show failure also frees the source id so it can be loaded again.
                    setInterstitialLimit(sourceId, false);
                    String errorMsg = e == null ? "interstitial show error" : e.toString();
                    errorLog(placementId, "interstitial onError msg:" + errorMsg);
                    if (null != listener) {
                        listener.onInterstitialError(-1, errorMsg);
                    }
                }

                @Override
                public void onAdViewed(String s) {
                    errorLog(placementId, "interstitial onAdViewed id:" + s);
                }

            });
        } else {
            // When the SDK cannot play the ad, the source id is freed, the listener gets -1 with
            // "third source error", and the stored entry for this ad id is dropped so
            // isInterstitialAvailable returns false for it afterwards.
            errorLog(placementId, "interstitial show error,callback error");
            setInterstitialLimit(sourceId, false);
            if (null != listener) {
                listener.onInterstitialError(-1, "third source error");
            }
            clearShowedInterstitial(adId);
        }
    }

    /**
     * Returns null when the ad id was never loaded or its entry was cleared.
     */
    private String getInterstitialAd(String adId) {
        if (interstitialAds.containsKey(adId)) {
            return interstitialAds.get(adId);
        }
        return null;
    }

    private void clearShowedInterstitial(String adId) {
        interstitialAds.remove(adId);
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // TextUtils.isEmpty covers both a null result for an unknown ad id and an empty id; only
        // otherwise is the SDK asked whether it can still play the ad.
        String sourceId = getInterstitialAd(adId);
        if (!TextUtils.isEmpty(sourceId)) {
            return Vungle.canPlayAd(sourceId);
        }
        return false;
    }

    /**
     * Same rules as isInterstitialLimited, applied to rewarded video source ids.
     */
    private boolean isRewardedVideoLimited(String sourceId) {
        try {
            if (rewardedVideoLimitMap.containsKey(sourceId)) {
                Object value = rewardedVideoLimitMap.get(sourceId);
                if (null != value) {
                    return (Boolean) value;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void setRewardedVideoLimit(String sourceId, boolean limit) {
        rewardedVideoLimitMap.put(sourceId, limit);
    }

    @Override
    public void loadRewardedVideo(final Context context, final String placementId,
            final String sourceId,
            final String adId, AdUnitEntity adUnitEntity, final
    OnRewardedVideoLoadListener listener) {
        // As with interstitials, a load for a busy source id is refused with -1 before the SDK is
        // called.
        if (isRewardedVideoLimited(sourceId)) {
            if (null != listener) {
                listener.onLoadFailed(-1, "has request for the same sourceId");
            }
            return;
        }
        setRewardedVideoLimit(sourceId, true);
        errorLog(placementId, "reward load start");
        Vungle.loadAd(sourceId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String s) {
                errorLog(placementId, "reward onAdLoaded");
                // Records the SDK's id under the mediation ad id for isRewardedVideoAvailable; the
                // load listener receives null rather than an ad object.
                rewardedVideoAds.put(adId, s);
                if (null != listener) {
                    listener.onLoadSuccess(null);
                }
            }

            @Override
            public void onError(String s, VungleException e) {
                // Unlike the interstitial path, a load failure also tells the inherited
                // availableListener that this placement has no video available.
                setRewardedVideoLimit(sourceId, false);
                String errorMsg = e == null ? "third load error" : e.toString();
                errorLog(placementId, "reward onError---msg:" + errorMsg);
                if (null != availableListener) {
                    availableListener.onVideoPlacementAvailableListener(placementId, false);
                }
                if (null != listener) {
                    listener.onLoadFailed(-1, errorMsg);
                }
            }
        });
    }

    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd ad,
            final OnAdapterVideoShowListener
                    listener) {
        final String adId = ad.getAdId();
        final String sourceId = ad.getSourceId();
        final String placementId = ad.getPlacementId();
        // Readiness is checked on the source id from the RewardedVideoAd, not on the id stored in
        // rewardedVideoAds.
        if (Vungle.canPlayAd(sourceId)) {
            errorLog(placementId, "reward show start");
            showVungleAd(sourceId, new PlayAdCallback() {
                @Override
                public void creativeId(String s) {
                    errorLog(placementId, "reward creativeId:"+s);
                }

                @Override
                public void onAdStart(String s) {
                    errorLog(placementId, "reward onAdStart");
                    if (null != listener) {
                        listener.onVideoStart();
                    }
                }

                @Override
                public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView,
                        boolean wasCallToActionTriggered) {
                    errorLog(placementId, "reward onAdEnd id:" + placementReferenceId + "--completed:" + wasSuccessfulView + "--isCTAClicked:" + wasCallToActionTriggered);

                }

                @Override
                public void onAdEnd(String s) {
                    // The flag is cleared before onVideoClose, so a listener reloading from the
                    // close callback is accepted.
                    setRewardedVideoLimit(sourceId, false);
                    errorLog(placementId, "reward onAdEnd id:" + s);
                    if (null != listener) {
                        listener.onVideoClose();
                    }
                }

                @Override
                public void onAdClick(String s) {
                    errorLog(placementId, "reward onAdClick id:" + s);
                    if (null != listener) {
                        listener.onVideoClick();
                    }
                }

                @Override
                public void onAdRewarded(String s) {
                    errorLog(placementId, "reward onAdRewarded id:" + s);
                    if (null != listener) {
                        // The reward is reported with the fixed amount string "0" and the
                        // mediation placement id; the SDK's argument is only logged.
                        listener.onVideoRewarded("0", placementId);
                    }
                }

                @Override
                public void onAdLeftApplication(String s) {
                    errorLog(placementId, "reward onAdLeftApplication id:" + s);
                }

                @Override
                public void onError(String s, VungleException e) {
                    // A show error frees the source id and passes the SDK message, or "show error"
                    // when the exception is null.
                    setRewardedVideoLimit(sourceId, false);
                    String errorMsg = e == null ? "show error" : e.toString();
                    errorLog(placementId, "reward onError msg:" + errorMsg);
                    if (null != listener) {
                        listener.onVideoError(-1, errorMsg);
                    }
                }

                @Override
                public void onAdViewed(String s) {
                    errorLog(placementId, "reward onAdViewed id:" + s);
                }


            });
        } else {
            // Besides reporting -1 "third source error", the placement is announced as unavailable
            // to availableListener and the stored entry for the ad id is removed.
            errorLog(placementId, "reward show error,callback error");
            setRewardedVideoLimit(sourceId, false);
            if (null != availableListener) {
                availableListener.onVideoPlacementAvailableListener(placementId, false);
            }
            if (null != listener) {
                listener.onVideoError(-1, "third source error");
            }
            clearShowedReward(adId);
        }
    }

    /**
     * Returns null when the ad id was never loaded or was cleared after a failed show.
     */
    private String getRewardedVideoAd(String adId) {
        if (rewardedVideoAds.containsKey(adId)) {
            return rewardedVideoAds.get(adId);
        }
        return null;
    }

    private void clearShowedReward(String adId) {
        rewardedVideoAds.remove(adId);
    }

    /**
     * The logic is the same as isInterstitialAvailable, with each check and its result logged
     * under the TelnoNoSDK tag.
     */
    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        Log.e("TelnoNoSDK", "VungleAdapter isRewardedVideoAvailable check");
        String sourceId = getRewardedVideoAd(adId);
        if (!TextUtils.isEmpty(sourceId)) {
            boolean available = Vungle.canPlayAd(sourceId);
            Log.e("TelnoNoSDK", "VungleAdapter isRewardedVideoAvailable:" + available);
            return available;
        }
        return false;
    }

    /**
     * Every caller passes a source id here, despite the parameter name.
     */
    private void setBannerLimited(String placementId, boolean limit) {
        isBannerLimited.put(placementId, limit);
    }

    /**
     * Same missing-or-null-means-false rule as the other busy checks, but without a try/catch
     * around the cast.
     */
    private boolean isBannerLimited(String placementId) {
        if (isBannerLimited.containsKey(placementId)) {
            Object value = isBannerLimited.get(placementId);
            if (null != value) {
                return (Boolean) value;
            }
        }
        return false;
    }

    @Override
    public void loadBannerAd(Context context, final String placementId, final String sourceId,
            final String adId,
            AdUnitEntity adUnitEntity, AdSize adSize, final OnBannerAdListener listener) {
        errorLog(placementId, "banner load start");
        // Banner loads fail fast with -1 "not init" when the SDK is not initialised; the
        // interstitial and rewarded load paths have no such check.
        if (!Vungle.isInitialized()) {
            errorLog(placementId, "banner not init");
            if (null != listener) {
                listener.onAdError(-1, "not init");
            }
            return;
        }
        if (isBannerLimited(sourceId)) {
            if (null != listener) {
                listener.onAdError(-1, "has request for the same sourceId");
            }
            return;
        }
        // The source id stays marked as busy until a load error or destroyBannerAd clears it, so a second load for
        // the same source id is refused while a banner from it is loaded or on screen.
        setBannerLimited(sourceId, true);
        // Only two exact sizes are accepted: 320x50 maps to the standard banner and 300x250 to
        // MREC. A request for 728x90, for example, matches neither branch and gets -1 "banner size
        // not support".
        if (adSize.getWidth() == 320 && adSize.getHeight() == 50) {
            errorLog(placementId, "banner load start small banner");
            // Both supported sizes use VUNGLE_NATIVE_TYPE, so every successful load reaches the
            // listener.
            Banners.loadBanner(sourceId, new BannerAdConfig(AdConfig.AdSize.BANNER),
                    new VungleBannerLoadCallback(VUNGLE_NATIVE_TYPE, placementId, adId, listener));
        } else if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            errorLog(placementId, "banner load start medium banner");
            Banners.loadBanner(sourceId, new BannerAdConfig(AdConfig.AdSize.VUNGLE_MREC),
                    new VungleBannerLoadCallback(VUNGLE_NATIVE_TYPE, placementId, adId, listener));
        } else {
            errorLog(placementId, "banner load failed banner size not support");
            if (null != listener) {
                listener.onAdError(-1, "banner size not support");
            }
        }
    }


    @Override
    public void showBannerAd(NoxBannerView banner, final BannerAd ad, final OnBannerShowListener
            bannerShowListener) {
        final String placementId = ad.getPlacementId();
        String placementReferenceId = ad.getSourceId();
        String adId = ad.getAdId();
        // The source id is checked with canPlayAd before any view is requested; a failure reports
        // -1 "network ad not ready" and nothing is added to the container.
        if (!Vungle.canPlayAd(placementReferenceId)) {
            if (null != bannerShowListener) {
                bannerShowListener.onBannerError(-1, "network ad not ready");
            }
            return;
        }

        // The callback forwards only clicks, viewed events as impressions, and errors; start and
        // end events are only logged.
        showBanner(banner, bannerShowListener, placementId, placementReferenceId, adId,
                ad.getAdSize(), new PlayAdCallback() {
                    @Override
                    public void creativeId(String s) {
                        errorLog(placementId, "banner creativeId");
                    }

                    @Override
                    public void onAdStart(String s) {
                        // Logs under the id the SDK passes in rather than the mediation placement
                        // id.
                        errorLog(s, "banner onAdStart");
                    }

                    @Override
                    public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView,
                            boolean wasCallToActionTriggered) {
                        errorLog(placementReferenceId, "banner onAdEnd");
                    }

                    @Override
                    public void onAdEnd(String s) {
                        errorLog(s, "banner onAdEnd");
                    }

                    @Override
                    public void onAdClick(String s) {
                        errorLog(s, "banner onAdClick");
                        if (null != bannerShowListener) {
                            bannerShowListener.onBannerClick();
                        }
                    }

                    @Override
                    public void onAdRewarded(String s) {
                        errorLog(s, "banner onAdRewarded");
                    }

                    @Override
                    public void onAdLeftApplication(String s) {
                        errorLog(s, "banner onAdLeftApplication");
                    }

                    @Override
                    public void onError(String placementReferenceId, VungleException e) {
                        // The SDK's exception code and localized message are passed on unchanged,
                        // where the full-screen formats report -1.
                        errorLog(placementReferenceId, "banner onError code:" + e.getExceptionCode() + ",message:" + e.getLocalizedMessage());
                        if (null != bannerShowListener) {
                            bannerShowListener.onBannerError(e.getExceptionCode(),
                                    e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onAdViewed(String s) {
                        // Banner impressions are counted on onAdViewed, whereas interstitials
                        // count them on onAdStart.
                        errorLog(s, "banner onAdViewed");
                        if (null != bannerShowListener) {
                            bannerShowListener.onBannerImpression();
                        }
                    }
                });
    }

    /**
     * Fetches the view for the same two sizes loadBannerAd accepts. Any other size reports "ad
     * size is wrong" and, because bannerView stays null, the later branch also reports "third
     * source error", so the listener receives two errors for one call.
     */
    private void showBanner(NoxBannerView banner, OnBannerShowListener bannerShowListener,
            String placementId, String sourceId, String adId, AdSize adSize,
            PlayAdCallback callback) {
        Object bannerView = null;

        if (adSize.getWidth() == 320 && adSize.getHeight() == 50) {
            bannerView = Banners.getBanner(sourceId, new BannerAdConfig(AdConfig.AdSize.BANNER),
                    callback);
        } else if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            bannerView = Banners.getBanner(sourceId, new BannerAdConfig(AdConfig.AdSize.VUNGLE_MREC),
                    callback);
        } else {
            if (null != bannerShowListener) {
                bannerShowListener.onBannerError(-1, "ad size is wrong");
            }
        }

        if (null != bannerView) {
            try {
                errorLog(placementId, "banner show start");
                // The view is saved before it is attached, so destroyBannerAd can still find and
                // destroy it even if adding it to the container throws.
                saveBannerViewByAdId(adId, bannerView);
                banner.removeAllViews();
                // Any existing child views are removed first, so the container holds only this
                // banner. The cast and addView sit inside a catch for both Exception and Error,
                // turning any failure into -1 "show exception".
                banner.addView((VungleBanner) bannerView);
            } catch (Exception | Error e) {
                e.printStackTrace();
                if (null != bannerShowListener) {
                    bannerShowListener.onBannerError(-1, "show exception");
                }
            }
        } else {
            errorLog(placementId, "banner show error,callback error");
            if (null != bannerShowListener) {
                bannerShowListener.onBannerError(-1, "third source error");
            }
        }
    }

    @Override
    public void destroyBannerAd(BannerAd ad) {
        // Destroys the view stored under the ad id if there is one, then clears the source id's
        // busy flag and forgets the view, so a new banner load for that source id is accepted.
        String sourceId = ad.getSourceId();
        Object object = getBannerView(ad.getAdId());
        if (null != object) {
            ((VungleBanner) object).destroyAd();
        }
        setBannerLimited(sourceId, false);
        removeBannerView(ad.getAdId());
    }

    private void saveBannerViewByAdId(String adId, Object object) {
        bannerViews.put(adId, object);
    }

    private Object getBannerView(String adId) {
        if (bannerViews.containsKey(adId)) {
            return bannerViews.get(adId);
        }
        return null;
    }

    private void removeBannerView(String adId) {
        bannerViews.remove(adId);
    }

    /**
     * Carries the mediation placement id, ad id and listener into the SDK's load callback, which
     * only supplies the SDK's own id.
     */
    private class VungleBannerLoadCallback implements LoadAdCallback {
        /**
         * This default is always replaced by the constructor argument.
         */
        int adType = VUNGLE_BANNER_TYPE;
        String adId;
        String placementId;
        OnBannerAdListener bannerAdListener;

        public VungleBannerLoadCallback(int adType, String placementId, String adId,
                                        OnBannerAdListener bannerAdListener) {
            this.adId = adId;
            this.adType = adType;
            this.placementId = placementId;
            this.bannerAdListener = bannerAdListener;
        }

        @Override
        public void onAdLoad(String placementReferenceId) {
            errorLog(placementId, "banner onAdLoaded");
            if (adType == VUNGLE_BANNER_TYPE) {
                // With the banner type, a reload for an ad id already in bannerLoad is silent. For
                // example, the first load of ad id "a" calls back and records "a", and a later
                // load of "a" calls back nothing.
                if (!bannerLoad.containsKey(adId)) {
                    bannerCallback();
                }
            } else if (adType == VUNGLE_NATIVE_TYPE) {
                bannerCallback();
            }
        }

        @Override
        public void onError(String placementReferenceId, VungleException e) {
            errorLog(placementId, "banner onError:" + e.getExceptionCode() + "," + e.getLocalizedMessage());
            // Clears the busy flag under the id the SDK passes back, so a failed banner load can
            // be retried for that source id.
            setBannerLimited(placementReferenceId, false);
            if (null != bannerAdListener) {
                bannerAdListener.onAdError(e.getExceptionCode(), e.getLocalizedMessage());
            }
        }

        /**
         * Records the ad id before notifying; the listener receives null rather than an ad object.
         */
        private void bannerCallback() {
            errorLog(placementId, "banner onAdLoaded callback");
            bannerLoad.put(adId, true);
            if (null != bannerAdListener) {
                bannerAdListener.onAdLoaded(null);
            }
        }

    }

    /**
     * Starts the SDK the same way initForResult does, without a result listener.
     */
    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity,
                        OnVideoPlacementAvailableListener listener) {
        // The OnVideoPlacementAvailableListener argument is not used by this method.
        initForResult(context, adUnitEntity, null);
    }

    @Override
    public String getAdapterVersion() {
        // The adapter version comes from the generated BuildConfig.VERSION_NAME.
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getMediationSDKVersion() {
        // A fixed string, not read from the SDK at runtime.
        return "6.12.0";
    }
}
