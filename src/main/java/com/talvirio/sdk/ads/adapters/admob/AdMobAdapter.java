/*
 * Connects the SDK's banner and native ad calls to the Google Mobile Ads library. Native loads run
 * through an AdLoader, and each loaded NativeAd is kept in a map under the SDK ad id. Show, title,
 * validity and destroy calls later look the ad up by that id. Banner loads create one AdView per
 * request; the view is stored under its ad id on its first onAdLoaded and moved into the SDK
 * banner container on show. A load must succeed for an id before show can find anything. Destroy
 * releases the Google object and drops its map entries.
 */
package com.talvirio.sdk.ads.adapters.admob;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.adapters.tool.BaseAdMobAdapter;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdapter extends BaseAdMobAdapter implements MediationBannerAd, MediationNativeAd {

    /**
     * Native ads as delivered by the loader, keyed by SDK ad id; entries leave only through
     * removeAdmobAppInstallSource.
     */
    private Map<String, NativeAd> nativeAdmobAppInstallCachedSources = new HashMap<>();

    /**
     * Native ads that have been looked up; getAdmobAppInstallImpressionSource copies each cached
     * ad in here and always answers from this map.
     */
    private Map<String, com.google.android.gms.ads.nativead.NativeAd> nativeAdmobAppInstallImpressionSources = new HashMap<>();

    /**
     * Banner views that reported a load, keyed by ad id; read by showBannerAd and destroyBannerAd.
     */
    private Map<String, AdView> admobBannerViews = new HashMap<>();

    /**
     * Ad ids whose banner has already reported a load, so a refreshing AdView notifies the SDK and
     * stores its view once. Nothing in this class removes an entry, so a later load reusing the
     * same ad id stores no view and calls no onAdLoaded.
     */
    private Map<String,Boolean> bannerLoad = new HashMap<>();

    /**
     * Creates the adapter only when ConfigCheckHelper accepts the MobileAds class name, and
     * otherwise returns null, so callers must check the result.
     */
    public static AdMobAdapter setupAdapter(String placementId) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.google.android.gms.ads.MobileAds")) {
            return new AdMobAdapter(placementId);
        }
        return null;
    }

    public AdMobAdapter(String placementId) {
        super(placementId);
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener onVideoPlacementAvailableListener) {
        // The unit and listener arguments are not used; the library is initialised and the muted
        // flag from the base class is applied to all Google ads.
        MobileAds.initialize(context);
        MobileAds.setAppMuted(isMuted());
    }

    @Override
    public String getAdapterVersion() {
        // Reports this module's own version name from BuildConfig.
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public void loadNativeAd(final Context context, final String placementId, final String adUnitId, final String adId, AdUnitEntity adUnitEntity, AdSize size, final OnNativeLoadListener nativeLoadListener) {
        // The loader is built on getContext() from the base class, not on the context argument.
        AdLoader.Builder builder = new AdLoader.Builder(getContext(),  adUnitId);
        errorLog(placementId, "loadNativeAd");

        AdLoader nativeAdLoader =  builder.forNativeAd(
                new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                        errorLog(placementId, "loadNativeAd onUnifiedNativeAdLoaded");
                        // On success the ad is stored under adId and the listener gets null, so
                        // callers must read the ad back by adId through the lookups below.
                        if (nativeAd != null){
                            //save to local
                            saveAdmobAppInstallSource(adId, nativeAd);

                            if (nativeLoadListener != null) nativeLoadListener.onNativeLoadSuccess(null);

                        } else {
                            if (nativeLoadListener != null) nativeLoadListener.onNativeLoadFailed(-1, "success but null");
                        }
                    }
                }).withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // loadAdError is dereferenced without a null check here, unlike the banner failure
                // path.
                errorLog(placementId, "loadNativeAd onAdFailedToLoad new code:" + loadAdError.getCode() + ",message:" + loadAdError.getMessage());
                deliveryNativeLoadFailed(loadAdError.getCode(), loadAdError.getMessage(), nativeLoadListener);
            }

            @Override
            public void onAdClicked() {
                errorLog(placementId, "loadNativeAd onAdClicked");
                super.onAdClicked();
                // Click and impression go to the listener registered for this placement in the
                // base-class templateListeners, if any; the cast requires that entry to be an
                // OnNativeTemplateStateListener.
                OnNativeTemplateStateListener templateStateListener = (OnNativeTemplateStateListener) templateListeners.get(placementId);
                if (templateStateListener != null) {
                    templateStateListener.onTemplateClick();
                }
            }

            @Override
            public void onAdImpression() {
                errorLog(placementId, "loadNativeAd onAdImpression");
                super.onAdImpression();
                OnNativeTemplateStateListener templateStateListener = (OnNativeTemplateStateListener) templateListeners.get(placementId);
                if (templateStateListener != null) {
                    templateStateListener.onTemplateImpression();
                }
            }

        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .build())
                .build();

        errorLog(placementId, "loadNativeAd start");
        // Starts an asynchronous load with a default request; results arrive only through the
        // listeners above.
        nativeAdLoader.loadAd(new AdRequest.Builder().build());
    }

    private void deliveryNativeLoadFailed(int code, String message, OnNativeLoadListener onNativeLoadListener) {
        if (onNativeLoadListener != null) onNativeLoadListener.onNativeLoadFailed(code, message);
    }

    @Override
    public void showNativeAd(NoxNativeView adView, final com.talvirio.sdk.ads.entity.NativeAd nativeAd, final OnNativeShowListener onNativeShowListener) {
        // Only template type -1, the custom layout, can be shown; any other type is reported as
        // unsupported.
        int adTemplateType = nativeAd.getTemplateType();
        // The lookup also copies the ad into the impression map; the ad may still be null, and the
        // filler reports that case.
        com.google.android.gms.ads.nativead.NativeAd nativeAdmobSource = getAdmobAppInstallImpressionSource(nativeAd.getAdId());
        errorLog(nativeAd.getPlacementId(), "showNativeAd start");
        // only custom (non-template) native views are supported
        if (adTemplateType == -1) {
            if (adView instanceof CustomNoxNativeView) {
                // All asset binding is delegated to the filler, which also reports errors to
                // onNativeShowListener.
                AdMobCustomNativeViewFiller.fillAdmobNative((CustomNoxNativeView) adView, nativeAd, nativeAdmobSource, onNativeShowListener);
            } else {
                if (onNativeShowListener != null) onNativeShowListener.onTemplateError(-1, "not support");
            }
        } else {
            if (onNativeShowListener != null) onNativeShowListener.onTemplateError(-1, "not support fixed template.");
        }
    }

    @Override
    public void destroyNativeAd(String adId) {
        errorLog("destroy native ad, adId:" + adId);
        com.google.android.gms.ads.nativead.NativeAd nativeAdmobSource = getAdmobAppInstallImpressionSource(adId);
        // The Google ad is destroyed first and then forgotten in both maps, so later lookups for
        // this id return null.
        if (nativeAdmobSource != null) nativeAdmobSource.destroy();
        removeAdmobAppInstallSource(adId);
    }

    @Override
    public boolean isNativeAdValid(String adId) {
        // True while an ad is stored for adId; an empty adId always gives false.
        com.google.android.gms.ads.nativead.NativeAd nativeAdmob = getAdmobAppInstallImpressionSource(adId);
        return nativeAdmob != null;
    }

    @Override
    public String getNativeAdTitle(com.talvirio.sdk.ads.entity.NativeAd nativeAd) {
        if (nativeAd == null) return null;
        com.google.android.gms.ads.nativead.NativeAd nativeAdmobSource = getAdmobAppInstallImpressionSource(nativeAd.getAdId());
        if (nativeAdmobSource != null) return nativeAdmobSource.getHeadline();
        return null;
    }

    @Override
    public void fillNoxMediaView(NoxMediaView noxMediaView, com.talvirio.sdk.ads.entity.NativeAd nativeAd, final NoxMediaListener noxMediaListener) {
        // Puts a new full-size Google MediaView into the container, replacing its previous
        // children; no ad is attached to it here.
        if (noxMediaView == null) return;
        MediaView mediaView = new MediaView(noxMediaView.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        noxMediaView.removeAllViews();
        noxMediaView.addView(mediaView, layoutParams);
    }

    /************************** Native Technology ********************/
    public void saveAdmobAppInstallSource(String adId, com.google.android.gms.ads.nativead.NativeAd nativeAdmob){
        nativeAdmobAppInstallCachedSources.put(adId, nativeAdmob);
    }

    /**
     * Example: after saving ad X under "a1", the first call copies X into the impression map and
     * returns it. After removeAdmobAppInstallSource("a1") both maps lose it and the call returns
     * null. Null or empty ids give null without touching either map.
     */
    public com.google.android.gms.ads.nativead.NativeAd getAdmobAppInstallImpressionSource(String adId){
        if (TextUtils.isEmpty(adId)) return null;
        com.google.android.gms.ads.nativead.NativeAd cachedAd = nativeAdmobAppInstallCachedSources.get(adId);
        if (cachedAd != null){
            nativeAdmobAppInstallImpressionSources.put(adId, cachedAd);
        }
        return nativeAdmobAppInstallImpressionSources.get(adId);
    }

    /**
     * Empty ids are ignored; otherwise the id is dropped from both maps, since dropping it from
     * one alone would let the lookup find it again.
     */
    public void removeAdmobAppInstallSource(String adId) {
        if (TextUtils.isEmpty(adId)) return;
        nativeAdmobAppInstallImpressionSources.remove(adId);
        nativeAdmobAppInstallCachedSources.remove(adId);
    }

    /************************** Banner Technology ********************/
    @Override
    public void loadBannerAd(Context context, final String placementId, final String adUnitId, final String adId, AdUnitEntity adUnitEntity, AdSize size, final OnBannerAdListener onBannerAdListener) {
        // Each load gets a new AdView on the given context; it is kept only if onAdLoaded fires.
        final AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        // Size must be set before loadAd; size must not be null.
        setAdSize(size, adView);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // If the error is null, code -1 and message "unknown" are reported instead.
                int newCode = -1;
                String newMessage = "unknown";
                if (loadAdError != null){
                    newCode = loadAdError.getCode();
                    newMessage = loadAdError.getMessage();
                }
                errorLog(placementId, "loadBannerAd onAdFailedToLoad new code:" + newCode + ",message:" + newMessage);
                if (onBannerAdListener != null) {
                    onBannerAdListener.onAdError(newCode, newMessage);
                }
            }

            @Override
            public void onAdLoaded() {
                errorLog(placementId, "loadBannerAd onAdLoaded");
                super.onAdLoaded();
                // Only the first load for an ad id stores the view and notifies, because AdView
                // may call onAdLoaded again on later refreshes.
                if (!bannerLoad.containsKey(adId)) {
                    bannerLoad.put(adId, true);
                    saveAdmobBannerViewByAdId(adId, adView);
                    if (onBannerAdListener != null) {
                        onBannerAdListener.onAdLoaded(null);
                    }
                }
            }

            @Override
            public void onAdClicked() {
                errorLog(placementId, "loadBannerAd onAdClicked");
                super.onAdClicked();
                if (onBannerAdListener != null) {
                    onBannerAdListener.onAdClick();
                }
            }

            @Override
            public void onAdOpened() {
                errorLog(placementId, "loadBannerAd onAdOpened");
                super.onAdOpened();
            }

            @Override
            public void onAdImpression() {
                errorLog(placementId, "loadBannerAd onAdImpression");
                super.onAdImpression();
                if (onBannerAdListener != null) {
                    onBannerAdListener.onAdImpression();
                }
            }
        });

        errorLog(placementId, "banner load start");
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Only the three exact sizes map to fixed Google sizes. For example, 320x100 gives
     * LARGE_BANNER, while 728x90 falls through to SMART_BANNER.
     */
    private void setAdSize(AdSize size, AdView adView){
        if (size.getWidth() == 320 && size.getHeight() == 50){
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else if (size.getWidth() == 320 && size.getHeight() == 100){
            adView.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        } else if (size.getWidth() == 300 && size.getHeight() == 250){
            adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        } else {
            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
    }

    @Override
    public void showBannerAd(NoxBannerView adView, final BannerAd bannerAd, final OnBannerShowListener onBannerShowListener) {
        // Null unless a load for this ad id has succeeded and no destroy has happened since.
        AdView admobBannerView = getAdmobBannerView(bannerAd.getAdId());
        if (admobBannerView != null) {
            errorLog(bannerAd.getPlacementId(), "showBannerAd start");
            // A view can have only one parent, so it is first detached from its earlier container;
            // the cast requires that parent to be a NoxBannerView.
            if (admobBannerView.getParent() != null) {
                NoxBannerView parent = (NoxBannerView) admobBannerView.getParent();
                parent.removeView(admobBannerView);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // The banner keeps its own wrapped size and is centred horizontally in a container
            // that is cleared first.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adView.removeAllViews();
            adView.addView(admobBannerView, params);
        } else {
            // Reached when no loaded view is stored for the ad id.
            if (onBannerShowListener != null) onBannerShowListener.onBannerError(-1, "third source error, not ready.");
        }
    }

    /**
     * The isShowed flag makes this impression report fire at most once per BannerAd.
     */
    private void deliveryBannerImpression(BannerAd bannerAd, OnBannerShowListener onBannerShowListener) {
        if (!bannerAd.isShowed()) {
            bannerAd.setShowed(true);
            if (onBannerShowListener != null) {
                onBannerShowListener.onBannerImpression();
            }
        }
    }

    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        String adId = bannerAd.getAdId();
        AdView admobBannerView = getAdmobBannerView(adId);
        errorLog("destroyBannerAd adId:" + adId);
        if (admobBannerView != null) {
            // The listener is cleared before destroy so that no late callbacks reach the SDK
            // listener.
            admobBannerView.setAdListener(null);
            admobBannerView.destroy();
        }
        // The map entry is dropped even when no view was found; bannerLoad keeps the id.
        removeAdmobBannerView(adId);
    }

    private void saveAdmobBannerViewByAdId(String adId, AdView admobBannerView) {
        admobBannerViews.put(adId, admobBannerView);
    }

    /**
     * Returns null for ids never loaded or already destroyed.
     */
    private AdView getAdmobBannerView(String adId) {
        if (admobBannerViews.containsKey(adId)) {
            return admobBannerViews.get(adId);
        }

        return null;
    }

    private void removeAdmobBannerView(String adId) {
        admobBannerViews.remove(adId);
    }

}
