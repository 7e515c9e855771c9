/*
 * Connects the StartApp SDK to the mediation layer for banner, interstitial and native ads. Each
 * load call builds a StartApp object, keeps it in one of the instance maps under the caller's
 * adId, and reports the outcome through the caller's listener. The matching show call later looks
 * the object up by that same adId, so it only finds an ad once the load for that adId has stored
 * it. A 300x250 banner request becomes an Mrec and any other size becomes a Banner, while native
 * ads are drawn by StartAppCustomNativeViewFiller. The destroy calls drop the adId's entries
 * again.
 */
package com.talvirio.sdk.ads.adapters.startapp;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdDisplayListener;
import com.startapp.sdk.ads.nativead.NativeAdInterface;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartAppAdapter extends AbstractAdapter implements MediationBannerAd, MediationInterstitialAd, MediationNativeAd {
    /**
     * Entries are written only in the interstitial onReceiveAd, so an adId whose load failed has
     * no entry and showing it reports "third source error". A later successful load with the same
     * adId replaces the earlier StartAppAd. This class never removes entries from this private
     * map.
     */
    private Map<String, StartAppAd> interstitialAds = new HashMap();
    /**
     * Only the presence of a key matters here, since the value put is always true.
     * CustomBannerListener reads this map and destroyBannerAd clears it.
     */
    private Map<String, Boolean> bannerLoad = new HashMap();
    /**
     * Holds the first NativeAdDetails of a successful native load for each adId. isNativeAdValid
     * reports whether an entry is present, and destroyNativeAd removes it.
     */
    private Map<String, NativeAdDetails> nativeAds = new HashMap();
    /**
     * Both banner maps are filled before loadAd runs, so an adId has an entry from the start of
     * its load until destroyBannerAd, whatever the load's outcome. Mrec views go in this map
     * (300x250) and Banner views in the next.
     */
    private Map<String, Mrec> startAppBannerViews = new HashMap();
    private Map<String, Banner> startAppSmallBannerViews = new HashMap();


    public StartAppAdapter(String adapter) {
        super(adapter);
    }


    /**
     * Returns null when ConfigCheckHelper's check for the StartAppSDK class name is false, so
     * callers must handle a null adapter.
     */
    public static StartAppAdapter setupAdapter(String sdkNetworkName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.startapp.sdk.adsbase.StartAppSDK")) {
            return new StartAppAdapter(sdkNetworkName);
        }
        return null;
    }


    /**
     * All three calls share one try block, so the splash and auto-interstitial switches run only
     * if StartAppSDK.init returned without throwing. A non-Activity context throws
     * ClassCastException, which the catch only prints.
     */
    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener onVideoPlacementAvailableListener) {
        try {
            StartAppSDK.init((Activity) context, adUnitEntity.getNetworkAppId(), false);
            StartAppAd.disableSplash();
            StartAppAd.disableAutoInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * adSize must be non-null because its width is read first. Only an exact 300x250 goes to the
     * Mrec path; for example, 320x50 or 300x251 goes to loadStartAppBanner and loads at that
     * requested size.
     */
    @Override
    public void loadBannerAd(final Context context, final String sessionId, String placementId, final String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnBannerAdListener onBannerAdListener) {
        if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            loadMrecBanner(adSize, onBannerAdListener, sessionId, placementId, adId, context);
        } else {
            loadStartAppBanner(adSize, onBannerAdListener, sessionId, placementId, adId, context);
        }
    }

    /**
     * Unlike init, this cast is not guarded, so a non-Activity context throws straight out of
     * loadBannerAd. placementId becomes the StartApp ad tag.
     */
    private void loadStartAppBanner(AdSize adSize, OnBannerAdListener onBannerAdListener, String sessionId, String placementId, String adId, Context context) {
        AdPreferences preferences = new AdPreferences();
        preferences.setAdTag(placementId);
        Banner banner = new Banner((Activity) context, preferences, new CustomBannerListener(sessionId, adId, onBannerAdListener));
        // The view is saved under adId before loading, so showBannerAd can find it by adId. A
        // second load with the same adId replaces the earlier view.
        saveStartAppSmallBannerViewByAdId(adId, banner);
        banner.loadAd(adSize.getWidth(), adSize.getHeight());
    }

    private void loadMrecBanner(AdSize adSize, OnBannerAdListener onBannerAdListener, String sessionId, String placementId, String adId, Context context) {
        AdPreferences preferences = new AdPreferences();
        preferences.setAdTag(placementId);
        // This is the same flow as loadStartAppBanner, but the view goes to the Mrec map, and both
        // kinds share the CustomBannerListener logic.
        Mrec mrec = new Mrec((Activity) context, preferences, new CustomBannerListener(sessionId, adId, onBannerAdListener));
        errorLog(sessionId, "banner load start");
        saveStartAppBannerViewByAdId(adId, mrec);
        mrec.loadAd(adSize.getWidth(), adSize.getHeight());
    }

    @Override
    public void loadNativeAd(Context context, final String sessionId, String placementId, final String adId, AdUnitEntity adUnitEntity, AdSize adSize, final OnNativeLoadListener onNativeLoadListener) {
        errorLog(sessionId, "native load start");
        final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(context);
        // Asks StartApp for a single ad without automatic bitmap download. The filler later loads
        // the image URLs itself through Glide.
        NativeAdPreferences preferences = new NativeAdPreferences().setAdsNumber(1).setAutoBitmapDownload(false);
        preferences.setAdTag(placementId);
        startAppNativeAd.loadAd(preferences, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // This local list shadows the nativeAds field. saveNativeSource writes the field,
                // and only element 0 is kept even if more came back.
                ArrayList<NativeAdDetails> nativeAds = startAppNativeAd.getNativeAds();
                errorLog(sessionId, "native onReceiveAd:" + nativeAds);
                if (nativeAds != null && nativeAds.size() > 0) {
                    saveNativeSource(adId, nativeAds.get(0));
                    if (onNativeLoadListener != null) {
                        // Success carries a null payload, so the caller reaches the ad later
                        // through the adId, via isNativeAdValid and showNativeAd. A null or empty
                        // list is reported as failure code -1 instead.
                        onNativeLoadListener.onNativeLoadSuccess(null);
                    }
                } else {
                    if (onNativeLoadListener != null) {
                        onNativeLoadListener.onNativeLoadFailed(-1, "receive but ad is null");
                    }

                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // StartApp's own error message is passed through to the listener here. The
                // interstitial load, by contrast, replaces it with fixed text.
                errorLog(sessionId, "native onFailedToReceiveAd" + ad.getErrorMessage());
                if (onNativeLoadListener != null) {
                    onNativeLoadListener.onNativeLoadFailed(-1, ad.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void showNativeAd(NoxNativeView noxNativeView, final NativeAd nativeAd, final OnNativeShowListener nativeShowListener) {

        int templateType = nativeAd.getTemplateType();
        // Logs during show are keyed by the ad's placement id, not the sessionId given at load
        // time.
        final String sessionId = nativeAd.getPlacementId();
        // -1 marks a custom (non-template) native view
        if (templateType == -1) {
            NativeAdDetails nativeSource = getNativeSource(nativeAd.getAdId());
            // Both conditions are required: the view must be a CustomNoxNativeView and a stored
            // source must exist for this adId. Otherwise the caller gets "no third ad source". Any
            // template type other than -1 gets "not support".
            if (noxNativeView instanceof CustomNoxNativeView && nativeSource != null) {
                // StartApp display events map to template callbacks: displayed becomes an
                // impression, clicked becomes a click, not-displayed becomes error -1, and hidden
                // is only logged. The filler attaches this listener in registerViewForInteraction.
                StartAppCustomNativeViewFiller.fillStartAppNative(((CustomNoxNativeView) noxNativeView), nativeAd, nativeSource, nativeShowListener, new NativeAdDisplayListener() {
                    @Override
                    public void adHidden(NativeAdInterface nativeAdInterface) {
                        errorLog(sessionId, "native adHidden");
                    }

                    @Override
                    public void adDisplayed(NativeAdInterface nativeAdInterface) {
                        errorLog(sessionId, "native adDisplayed");
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateImpression();
                        }
                    }

                    @Override
                    public void adClicked(NativeAdInterface nativeAdInterface) {
                        errorLog(sessionId, "native adClicked");
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateClick();
                        }
                    }

                    @Override
                    public void adNotDisplayed(NativeAdInterface nativeAdInterface) {
                        errorLog(sessionId, "native adNotDisplayed");
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateError(-1, "no reason");
                        }
                    }
                });
            } else {
                if (nativeShowListener != null) {
                    nativeShowListener.onTemplateError(-1, "no third ad source");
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
        // This only drops the stored details; no StartApp call is made. Afterwards isNativeAdValid
        // is false and showNativeAd reports "no third ad source".
        removeNativeSource(adId);
    }

    @Override
    public boolean isNativeAdValid(String adId) {
        return getNativeSource(adId) != null;
    }

    private void saveNativeSource(String adId, NativeAdDetails nativeAdDetails) {
        nativeAds.put(adId, nativeAdDetails);
    }

    /**
     * Returns null for an unknown adId, and every caller treats null as "no ad". The two banner
     * getters below follow the same pattern.
     */
    private NativeAdDetails getNativeSource(String adId) {
        if (nativeAds.containsKey(adId)) {
            return nativeAds.get(adId);
        }
        return null;
    }

    private void removeNativeSource(String adId) {
        nativeAds.remove(adId);
    }

    private void saveStartAppBannerViewByAdId(String adId, Mrec mrec) {
        startAppBannerViews.put(adId, mrec);
    }

    private Mrec getStartAppBannerView(String adId) {
        if (startAppBannerViews.containsKey(adId)) {
            return startAppBannerViews.get(adId);
        }
        return null;
    }

    private void removeStartAppBannerView(String adId) {
        startAppBannerViews.remove(adId);
    }


    private void saveStartAppSmallBannerViewByAdId(String adId, Banner mrec) {
        startAppSmallBannerViews.put(adId, mrec);
    }

    private Banner getStartAppSmallBannerView(String adId) {
        if (startAppSmallBannerViews.containsKey(adId)) {
            return startAppSmallBannerViews.get(adId);
        }
        return null;
    }

    private void removeStartAppSmallBannerView(String adId) {
        startAppSmallBannerViews.remove(adId);
    }

    @Override
    public void showBannerAd(NoxBannerView noxBannerView, BannerAd bannerAd, OnBannerShowListener bannerShowListener) {
        String sessionId = bannerAd.getPlacementId();
        // Both maps are checked because the view could be of either kind. If the same adId was
        // loaded at both sizes without a destroy in between, the Mrec wins.
        Mrec startAppBannerView = getStartAppBannerView(bannerAd.getAdId());
        Banner startAppSmallBannerView = getStartAppSmallBannerView(bannerAd.getAdId());
        if (startAppBannerView == null && startAppSmallBannerView == null) {
            errorLog(sessionId, "banner show error,callback error");

            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "third source error");
            }
        } else {
            errorLog(sessionId, "banner show start");

            // The view wraps its content, centred horizontally and aligned to the parent's bottom.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // This clears this container's earlier children so only one ad view shows. It does not
            // detach the StartApp view from any other parent, and Android's addView throws
            // IllegalStateException for a view that already has one.
            noxBannerView.removeAllViews();
            // Show itself never reports success. Impressions and clicks arrive later through
            // CustomBannerListener.
            if (startAppBannerView != null) {
                noxBannerView.addView(startAppBannerView, params);
            } else {
                noxBannerView.addView(startAppSmallBannerView, params);
            }

        }
    }

    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        // This overload logs without a session id, since the BannerAd's placement id is not read
        // here.
        errorLog("destroy banner");
        String adId = bannerAd.getAdId();
        Mrec startAppBannerView = getStartAppBannerView(adId);
        if (startAppBannerView != null) {
            // hideBanner is called on whichever views exist for this adId; an unknown adId is a
            // no-op.
            startAppBannerView.hideBanner();
        }
        Banner startAppSmallBannerView = getStartAppSmallBannerView(adId);
        if (startAppSmallBannerView != null) {
            startAppSmallBannerView.hideBanner();
        }
        // Both maps are cleared whatever kind was loaded, and so is the bannerLoad entry for this
        // adId.
        removeStartAppBannerView(adId);
        removeStartAppSmallBannerView(adId);
        bannerLoad.remove(adId);
    }

    @Override
    public void loadInterstitialAd(Context context, final String sessionId, String placementId, final String adId, AdUnitEntity adUnitEntity, final OnInterstitialLoadListener interstitialLoadListener) {
        // The StartAppAd is built from the base class's getContext(), not from the context
        // parameter.
        final StartAppAd startAppAd = new StartAppAd(getContext());
        AdPreferences preferences = new AdPreferences();
        // The mute setting comes from the base class's isMuted(), read at each load.
        if (isMuted()) {
            preferences.muteVideo();
        }
        preferences.setAdTag(placementId);
        errorLog(sessionId, "interstitial load start");
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, preferences, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                errorLog(sessionId, "interstitial  onReceiveAd");

                // Storing on receive is what lets isInterstitialAvailable and showInterstitialAd
                // find this object by adId later.
                interstitialAds.put(adId, startAppAd);
                if (interstitialLoadListener != null) {
                    interstitialLoadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // StartApp's message goes only to the log. The listener receives the fixed text
                // "third load failed" with code -1.
                errorLog(sessionId, "interstitial  onFailedToReceiveAd msg:" + ad.getErrorMessage());

                if (interstitialLoadListener != null) {
                    interstitialLoadListener.onInterstitialLoadFailed(-1, "third load failed");
                }
            }
        });

    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd interstitialAd, final OnInterstitialShowListener interstitialShowListener) {
        String adId = interstitialAd.getAdId();
        final String sessionId = interstitialAd.getPlacementId();
        StartAppAd startAppInterstitialAd = interstitialAds.get(adId);
        // Show requires both a stored ad and isReady(). Otherwise the caller gets "third source
        // error" and no StartApp call is made.
        if (startAppInterstitialAd != null && startAppInterstitialAd.isReady()) {
            errorLog(sessionId, "interstitial show start");
            // The StartApp display events map to close, impression and click callbacks. The entry
            // stays in the map after showing, so availability then depends only on
            // StartAppAd.isReady().
            startAppInterstitialAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    errorLog(sessionId, "interstitial  adHidden");
                    if (interstitialShowListener != null) {
                        interstitialShowListener.onInterstitialClose();
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {
                    errorLog(sessionId, "interstitial  adDisplayed");

                    if (interstitialShowListener != null) {
                        interstitialShowListener.onInterstitialImpression();
                    }
                }

                @Override
                public void adClicked(Ad ad) {
                    errorLog(sessionId, "interstitial  adClicked");
                    if (interstitialShowListener != null) {
                        interstitialShowListener.onInterstitialClick();
                    }
                }

                // adNotDisplayed is reported to the caller as a show error.
                @Override
                public void adNotDisplayed(Ad ad) {
                    errorLog(sessionId, "interstitial  adNotDisplayed");
                    if (interstitialShowListener != null) {
                        interstitialShowListener.onInterstitialError(-1, "third show failed");
                    }
                }
            });
        } else {
            errorLog(sessionId, "interstitial show error,callback error");
            if (interstitialShowListener != null) {
                interstitialShowListener.onInterstitialError(-1, "third source error");
            }
        }
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // An unknown adId, or a null value, gives false. Otherwise the stored ad's readiness is
        // returned as is.
        if (interstitialAds.containsKey(adId)) {
            StartAppAd startAppAd = interstitialAds.get(adId);
            if (startAppAd != null) {
                return startAppAd.isReady();
            }
        }
        return false;
    }

    @Override
    public void setDebugMode(Context context, AdUnitEntity entity, boolean debug) {
        // The base class runs first, then StartApp test ads are switched by the same flag.
        super.setDebugMode(context, entity, debug);
        StartAppSDK.setTestAdsEnabled(debug);
    }

    @Override
    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * One listener is made per banner load and captures that load's sessionId, adId and listener.
     * It is an inner class so it can reach the adapter's bannerLoad map and errorLog, and it
     * serves both Banner and Mrec.
     */
    public class CustomBannerListener implements BannerListener {
        private String sessionId;
        private String adId;
        private OnBannerAdListener listener;

        public CustomBannerListener(String sessionId, String adId, OnBannerAdListener listener) {
            this.sessionId = sessionId;
            this.adId = adId;
            this.listener = listener;
        }

        @Override
        public void onReceiveAd(View view) {
            errorLog(sessionId, "banner onReceiveAd");
            // StartApp may call onReceiveAd more than once, for instance on refresh. The
            // bannerLoad map makes onAdLoaded fire only the first time for each adId; the entry
            // is removed when the banner is destroyed, so a later load reports success again.
            if (!bannerLoad.containsKey(adId)) {
                errorLog(sessionId, "banner onReceiveAd callbcak success");
                bannerLoad.put(adId, true);
                if (listener != null) {
                    listener.onAdLoaded(null);
                }
            }
        }

        @Override
        public void onFailedToReceiveAd(View view) {
            // bannerLoad is not checked here, so every failure is forwarded with code -1, even one
            // after onAdLoaded already fired for this adId.
            errorLog(sessionId, "banner onFailedToReceiveAd");
            if (listener != null) {
                listener.onAdError(-1, "third load error");
            }
        }

        @Override
        public void onImpression(View view) {
            // Impressions and clicks are forwarded on every call, with no de-duplication.
            errorLog(sessionId, "banner onImpression");
            if (listener != null) {
                listener.onAdImpression();
            }
        }

        @Override
        public void onClick(View view) {
            errorLog(sessionId, "banner onClick");
            if (listener != null) {
                listener.onAdClick();
            }
        }
    }


}
