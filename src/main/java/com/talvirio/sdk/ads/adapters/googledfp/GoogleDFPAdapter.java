/*
 * Mediation adapter that loads and shows Google Ad Manager interstitial, native and banner ads for
 * the SDK's placements. Each load callback stores the loaded object in a map keyed by the SDK's
 * adId, and the matching show, validity and destroy methods look it up under the same adId, so a
 * load must finish before its show. Native ads are copied from a cached map into an impression map
 * whenever they are read. Banners use two flag maps: one lets only the first load callback
 * through, and one holds back impression reporting until the banner has been shown.
 */
package com.talvirio.sdk.ads.adapters.googledfp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.adapters.tool.BaseAdMobAdapter;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnNativeTemplateStateListener;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.HashMap;
import java.util.Map;

public class GoogleDFPAdapter extends BaseAdMobAdapter implements MediationBannerAd, MediationNativeAd {

    /**
     * Loaded interstitials keyed by adId, filled in onAdLoaded and emptied by
     * clearShowedInterstitial.
     */
    private Map<String, AdManagerInterstitialAd> dfpInterstitialAds = new HashMap<>();

    /**
     * Native ads as delivered by the loader, keyed by adId.
     */
    private Map<String, NativeAd> nativeDfpAppInstallCachedSources = new HashMap<>();
    /**
     * Native ads read through getDFPAppInstallImpressionSource, keyed by adId; each read
     * overwrites the entry with the cached map's current value.
     */
    private Map<String, NativeAd> nativeDfpAppInstallImpressionSources = new HashMap<>();
    private final Object nativeDfpImpressionLock = new Object();
    /**
     * Marks adIds whose banner has already reported a load, so later onAdLoaded calls for the same
     * adId are ignored.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();

    /**
     * Set to true by showBannerAd; banner impressions for an adId are forwarded to the load
     * listener only while this holds true.
     */
    private Map<String, Boolean> hasShowed = new HashMap<>();

    /**
     * Loaded banner views keyed by adId; an entry is added on the first load and removed by
     * destroyBannerAd.
     */
    private Map<String, AdManagerAdView> dfpBannerViews = new HashMap<>();


    public GoogleDFPAdapter(String adapterName) {
        super(adapterName);
    }

    /**
     * Creates the adapter only when ConfigCheckHelper accepts the Google Mobile Ads class name.
     * Otherwise it returns null, so callers must expect to get no adapter.
     */
    public static GoogleDFPAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.google.android.gms.ads.MobileAds")) {
            return new GoogleDFPAdapter(adapterName);
        }

        return null;
    }


    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener onVideoPlacementAvailableListener) {

    }


    @Override
    public void loadInterstitialAd(final Context context, final String placementId, String adSource,
                                   final String adId, AdUnitEntity adUnitEntity,
                                   final OnInterstitialLoadListener loadListener) {
        errorLog(placementId, "interstitial load start");

        // The load uses the adapter's getContext() instead of the context argument, and adSource
        // is the Ad Manager unit id. The result is stored under adId, not placementId, so
        // showInterstitialAd must receive an InterstitialAd carrying the same adId.
        AdManagerInterstitialAd.load(getContext(), adSource, new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd adManagerInterstitialAd) {
                super.onAdLoaded(adManagerInterstitialAd);
                dfpInterstitialAds.put(adId, adManagerInterstitialAd);
                deliveryAdMobInterstitialLoaded(placementId, loadListener);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load leaves no map entry, so isInterstitialAvailable stays false for
                // this adId.
                deliveryAdMobInterstitialLoadFailed(placementId, loadAdError.getCode(),
                        loadAdError.getMessage(),
                        loadListener);
            }
        });
    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd ad, OnInterstitialShowListener listener) {
        String adId = ad.getAdId();
        String placementId = ad.getPlacementId();

        AdManagerInterstitialAd dfpInterstitialAd = dfpInterstitialAds.get(adId);

        if (dfpInterstitialAd != null) {
            errorLog(placementId, "interstitial show start");
            // The callback is attached before show so that the full-screen events for this adId
            // reach the listener.
            dfpInterstitialAd.setFullScreenContentCallback(new AdMobFullScreenContentCallback(placementId, adId, listener));
            // context must be an Activity; any other Context throws ClassCastException here.
            dfpInterstitialAd.show((Activity) context);
        } else {
            // With no stored ad, for example after a failed load or after clearShowedInterstitial,
            // the show fails with code -1.
            deliveryAdMobInterstitialShowError(placementId, adId, -1, "third source error", listener);
        }
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // A key that maps to null still counts as unavailable.
        return dfpInterstitialAds.containsKey(adId) && dfpInterstitialAds.get(adId) != null;
    }

    @Override
    protected void clearShowedInterstitial(String adId) {
        dfpInterstitialAds.remove(adId);
    }


    @Override
    public void loadNativeAd(final Context context, final String placementId,
                             String adSource, final String adId,
                             AdUnitEntity adUnitEntity,
                             AdSize adSize, final OnNativeLoadListener loadListener) {
        // AdLoader loads on the adapter's context. Loaded ads go to deliveryNativeAdLoaded, while
        // failure, impression and click arrive on the AdListener below.
        AdLoader adLoader = new AdLoader.Builder(getContext(), adSource).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                errorLog(placementId, "native onUnifiedNativeAdLoaded");
                deliveryNativeAdLoaded(nativeAd, placementId, adId, loadListener);
            }
        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        errorLog(placementId, "native onAdFailedToLoad new code:" + errorCode.getCode()
                                + ",message:" + errorCode.getMessage());
                        if (loadListener != null) {
                            loadListener.onNativeLoadFailed(errorCode.getCode(), errorCode.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        errorLog(placementId, "native onAdImpression");
                        // The event is forwarded only if templateListeners holds a listener for
                        // this placement; otherwise it is only logged.
                        OnNativeTemplateStateListener listener = templateListeners.get(placementId);
                        if (listener != null) {
                            listener.onTemplateImpression();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        errorLog(placementId, "native onAdClicked");
                        OnNativeTemplateStateListener listener = templateListeners.get(placementId);
                        if (listener != null) {
                            listener.onTemplateClick();
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setMediaAspectRatio(2)
                        .build())
                .build();

        errorLog(placementId, "native load start");
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * Caches the ad under adId and reports success with a null payload; showNativeAd later fetches
     * the ad by adId. A null ad is reported as a failure with code -1 and nothing is cached.
     */
    private void deliveryNativeAdLoaded(NativeAd nativeAd, final String placementId, String adId,
                                        final OnNativeLoadListener listener) {
        if (nativeAd != null) {
            errorLog(placementId, "native adload finish:" + nativeAd);
            errorLog(placementId, "native adload finish:headline:::" + nativeAd.getHeadline());
            errorLog(placementId, "native adload finish:icon:::" + nativeAd.getIcon());
            errorLog(placementId, "native adload finish:images:::" + nativeAd.getImages());
            errorLog(placementId, "native adload finish:starRating:::" + nativeAd.getStarRating());
            errorLog(placementId, "native adload finish:adChoicesInfo:::text::::" + nativeAd.getAdChoicesInfo());
            errorLog(placementId, "native adload finish:body::::" + nativeAd.getBody());
            errorLog(placementId, "native adload finish:calltoAction::::" + nativeAd.getCallToAction());

            saveGoogleDFPAppInstallSource(adId, nativeAd);

            if (listener != null) {
                listener.onNativeLoadSuccess(null);
            }
        } else {
            if (listener != null) {
                listener.onNativeLoadFailed(-1, "success but null");
            }
        }
    }

    @Override
    public void showNativeAd(NoxNativeView noxNativeView, com.talvirio.sdk.ads.entity.NativeAd nativeAd, OnNativeShowListener listener) {
        errorLog(nativeAd.getPlacementId(), "native show start");
        int templateType = nativeAd.getTemplateType();
        // Reading the source also copies it into the impression map, even when the show then ends
        // in an error.
        NativeAd dfpAppInstallImpressionSource = getDFPAppInstallImpressionSource(nativeAd.getAdId());

        // Only templateType -1 together with a CustomNoxNativeView gets filled; every other
        // combination reports "not support" with code -1.
        if (templateType == - 1) { // custom
            if (noxNativeView instanceof CustomNoxNativeView) {
                CustomNoxNativeView customNoxNativeView = (CustomNoxNativeView) noxNativeView;
                DFPCustomNativeViewFiller.fillDFPNative(customNoxNativeView, nativeAd, dfpAppInstallImpressionSource, listener);
            } else {
                if (listener != null) {
                    listener.onTemplateError(-1, "not support");
                }
            }
        } else {
            if (listener != null) {
                listener.onTemplateError(-1, "not support");
            }
        }
    }

    @Override
    public void destroyNativeAd(String adId) {
        // destroy is called on the ad before both map entries for adId are removed.
        NativeAd nativeAd = getDFPAppInstallImpressionSource(adId);
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        removeDFPAppInstallSource(adId);
    }

    @Override
    public boolean isNativeAdValid(String adId) {
        // Valid only while the cached map holds a non-null ad for adId; the check also writes that
        // value into the impression map.
        return getDFPAppInstallImpressionSource(adId) != null;
    }

    @Override
    public String getNativeAdTitle(com.talvirio.sdk.ads.entity.NativeAd nativeAd) {
        // Returns null for a null ad or when nothing is cached under its adId.
        if (nativeAd == null) return null;
        NativeAd dfpNativeAppInstallSource = getDFPAppInstallImpressionSource(nativeAd.getAdId());
        if (dfpNativeAppInstallSource != null) {
            return dfpNativeAppInstallSource.getHeadline();
        }

        return null;
    }

    @Override
    public void fillNoxMediaView(NoxMediaView noxMediaView, com.talvirio.sdk.ads.entity.NativeAd nativeAd, NoxMediaListener listener) {
        // A null container is ignored; otherwise its children are replaced by a single
        // MATCH_PARENT MediaView.
        if (noxMediaView == null) {
            return;
        }

        MediaView dfpMediaView = new MediaView(noxMediaView.getContext());
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        noxMediaView.removeAllViews();

        noxMediaView.addView(dfpMediaView, layoutParams);
    }



    /**
     * Overwrites any earlier ad stored under the same adId.
     */
    public void saveGoogleDFPAppInstallSource(String adId, NativeAd source) {
        nativeDfpAppInstallCachedSources.put(adId, source);
    }

    /**
     * Looks up the cached ad and mirrors it into the impression map before returning it, so the
     * result always equals the cached value, null included. An empty or null adId returns null
     * without touching either map.
     */
    public NativeAd getDFPAppInstallImpressionSource(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        NativeAd dfpNativeAppInstallSource = nativeDfpAppInstallCachedSources.get(adId);

        nativeDfpAppInstallImpressionSources.put(adId, dfpNativeAppInstallSource);
        return nativeDfpAppInstallImpressionSources.get(adId);
    }

    /**
     * Clears adId from both native maps; an empty adId is ignored.
     */
    public void removeDFPAppInstallSource(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        nativeDfpAppInstallImpressionSources.remove(adId);
        nativeDfpAppInstallCachedSources.remove(adId);
    }


    @Override
    public void loadBannerAd(final Context context, final String placementId, String adSource, final String adId,
                             AdUnitEntity adUnitEntity,
                             AdSize adSize, final OnBannerAdListener bannerListener) {

        final AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(adSource);

        // The requested size maps to a fixed Google size only for 320x50, 320x100 and 300x250. Any
        // other size, such as 728x90, falls back to SMART_BANNER.
        if (adSize.getWidth() == 320 && adSize.getHeight() == 50) {
            adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER);
        } else if (adSize.getWidth() == 320 && adSize.getHeight() == 100) {
            adView.setAdSizes(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        } else if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            adView.setAdSizes(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        } else {
            adView.setAdSizes(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }

        // The view enters dfpBannerViews only from onAdLoaded, so a banner that never loads cannot
        // be shown.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                errorLog(placementId, "banner onAdLoaded");
                // Only the first load per adId saves the view and notifies the listener. Later
                // loads of the same view still update the banner but send no second onAdLoaded.
                if (!bannerLoad.containsKey(adId)) {
                    bannerLoad.put(adId, true);
                    saveDFPBannerViewByAdId(adId, adView);
                    if (bannerListener != null) {
                        bannerListener.onAdLoaded(null);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                errorLog(placementId, "banner onAdFailedToLoad new code:" + loadAdError.getCode()
                        + ",message:" + loadAdError.getMessage());
                // Errors are forwarded on every failure, including any that follows a first
                // successful load.
                if (bannerListener != null) {
                    bannerListener.onAdError(loadAdError.getCode(), loadAdError.getMessage());
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                errorLog(placementId, "banner onAdClicked");
                if (bannerListener != null) {
                    bannerListener.onAdClick();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                errorLog(placementId, "banner onAdOpened");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                errorLog(placementId, "banner onAdImpression");
                // only report impressions once the banner has been shown
                if (hasShowed(adId)) {
                    if (bannerListener != null) {
                        bannerListener.onAdImpression();
                    }
                }
            }
        });
        errorLog(placementId, "banner load start");
        adView.loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * Returns the stored flag, or false when adId has no entry or a null entry.
     */
    private boolean hasShowed(String adId) {
        try {
            if (hasShowed.containsKey(adId)) {
                Object obj = hasShowed.get(adId);
                if (obj != null) {
                    boolean showStatus = (boolean) obj;
                    return showStatus;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void recordShowed(String adId) {
        // An empty adId is never recorded, so its banner impressions are never forwarded.
        if (!TextUtils.isEmpty(adId)) {
            hasShowed.put(adId, true);
        }
    }

    private void removeShowed(String adId) {
        hasShowed.remove(adId);
    }

    @Override
    public void showBannerAd(NoxBannerView bannerView, BannerAd ad, OnBannerShowListener listener) {
        String placementId = ad.getPlacementId();
        // The same stored AdManagerAdView is placed into the container on each show. The container
        // is emptied first, and the banner keeps its own size, centred horizontally.
        AdManagerAdView adMobBannerView = getDFPBannerView(ad.getAdId());
        if (adMobBannerView != null) {
            errorLog(placementId, "banner show start");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerView.removeAllViews();
            bannerView.addView(adMobBannerView, layoutParams);
            // Recording the show lets later Google onAdImpression callbacks for this adId reach
            // the load listener. The show listener gets its own impression right away.
            recordShowed(ad.getAdId());
            if (listener != null) {
                listener.onBannerImpression();
            }
        } else {
            errorLog(placementId, "banner show error,callback error");
            if (listener != null) {
                listener.onBannerError(-1, "third source error");
            }
        }
    }

    @Override
    public void destroyBannerAd(BannerAd ad) {
        errorLog("destroy banner");
        String adId = ad.getAdId();
        AdManagerAdView adMobBannerView = getDFPBannerView(adId);
        if (adMobBannerView != null) {
            // The listener is cleared before destroy so no further banner callbacks reach the SDK
            // for this adId.
            adMobBannerView.setAdListener(null);
            adMobBannerView.destroy();
        }
        // The stored view and the shown flag are both dropped, even when no view was stored.
        removeDFPBannerView(adId);
        removeShowed(adId);
    }

    private void saveDFPBannerViewByAdId(String adId, AdManagerAdView adMobBannerView) {
        dfpBannerViews.put(adId, adMobBannerView);
    }

    private AdManagerAdView getDFPBannerView(String adId) {
        if (dfpBannerViews.containsKey(adId)) {
            return dfpBannerViews.get(adId);
        }

        return null;
    }

    private void removeDFPBannerView(String adId) {
        dfpBannerViews.remove(adId);
    }

    @Override
    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
