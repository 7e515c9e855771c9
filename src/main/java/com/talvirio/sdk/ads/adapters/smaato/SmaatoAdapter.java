/*
 * Connects the mediation layer to the Smaato SDK for 300x250 and 320x50 banners and for
 * interstitials, keeping views, ads and listeners in maps keyed by the mediation adId. A banner
 * load creates a BannerView with auto-reload off and saves it on the first onAdLoaded;
 * showBannerAd attaches the saved view and destroyBannerAd tears it down. An interstitial load
 * goes through Interstitial.loadAd, and the ad arrives in a callback that stores it for
 * showInterstitialAd. The interstitialLimit flag allows one interstitial at a time, set when a
 * load starts and cleared by a load failure, ad error, close or failed show.
 */
package com.talvirio.sdk.ads.adapters.smaato;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.HashMap;
import java.util.Map;

public class SmaatoAdapter extends AbstractAdapter implements MediationBannerAd, MediationInterstitialAd {

    /**
     * adIds whose banner has already reported a load; a repeated onAdLoaded for a listed adId is
     * ignored.
     */
    private Map<String, Boolean>             bannerLoad             = new HashMap<>();
    /**
     * Keeps each banner's event listener referenced by adId until destroyBannerAd removes it.
     */
    private Map<String, BannerView.EventListener> bannerListenerMap      = new HashMap<>();
    /**
     * Banner views by adId, saved only on the first onAdLoaded, read by showBannerAd and removed
     * by destroyBannerAd.
     */
    private Map<String, BannerView>          smaatoBannerViews      = new HashMap<>();
    /**
     * Loaded interstitials by adId, added in onAdLoaded and removed by clearShowedInterstitial
     * after a close or a failed show.
     */
    private Map<String, InterstitialAd>      interstitialAds        = new HashMap<>();
    /**
     * True from the start of an interstitial load until the load fails, the ad errors or closes,
     * or a show fails; while it is true, loadInterstitialAd refuses new loads.
     */
    private boolean                          interstitialLimit      = false;
    /**
     * Holds each interstitial EventListener by adId from the start of loading until
     * clearShowedInterstitial, so the adapter itself references the listener for the ad's whole
     * life.
     */
    private Map<String, EventListener>       strongInterstitialReferenceListener =
            new HashMap<>();

    /**
     * Returns null when ConfigCheckHelper's check for the SmaatoSdk class fails, so callers must
     * handle a missing adapter.
     */
    public static SmaatoAdapter setupAdapter(String apiKey) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.smaato.sdk.core.SmaatoSdk"))
            return new SmaatoAdapter(apiKey);
        else
            return null;
    }

    public SmaatoAdapter(String apiKey) {
        super(apiKey);
    }

    /**
     * Initializes Smaato on the application context with an HTTPS-only config and the unit's
     * network app id, not its API key.
     */
    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity,
                        OnVideoPlacementAvailableListener adVideoAvailableListener) {

        Config config = Config.builder()
                .setHttpsOnly(true)
                .build();
        SmaatoSdk.init((Application) context.getApplicationContext(), config, adUnitEntity.getNetworkAppId());
    }

    @Override
    public void loadBannerAd(Context context, final String placementId, String sourceId, final String adId,
                             AdUnitEntity adUnitEntity, AdSize adSize, final OnBannerAdListener bannerListener) {
        // Maps the two supported sizes to Smaato sizes; any other size, for example 728x90, gets a
        // -1 error and no view is created.
        BannerAdSize bannerAdSize;
        if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if (adSize.getWidth() == 320 && adSize.getHeight() == 50) {
            bannerAdSize = BannerAdSize.XX_LARGE_320x50;
        } else {
            if (bannerListener != null) {
                bannerListener.onAdError(-1, "size not support");
            }
            return;
        }

        // Built on the caller's context; the listener captures adView so it can save this exact
        // view when it loads.
        final BannerView adView = new BannerView(context);
        BannerView.EventListener eventListener = new BannerView.EventListener() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                errorLog(placementId, "banner onAdLoaded");
                if (!bannerLoad.containsKey(adId)) {
                    errorLog(placementId, "banner onAdLoaded callback success");
                    bannerLoad.put(adId, true);
                    saveSmaatoBannerViewByAdId(adId, adView);
                    if (bannerListener != null) {
                        bannerListener.onAdLoaded(null);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
                // Any exception from building the message or from the listener is swallowed here;
                // the view is not saved on this path, so a show for this adId fails unless an
                // earlier load saved one.
                try {
                    errorLog(placementId, "banner onAdFailedToLoad msg:" + bannerError.toString());
                    if (bannerListener != null) {
                        bannerListener.onAdError(-1, bannerError.toString());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdImpression(BannerView bannerView) {
                errorLog(placementId, "banner onAdImpression");
            }

            @Override
            public void onAdClicked(BannerView bannerView) {
                errorLog(placementId, "banner onAdClicked");
                if (bannerListener != null) {
                    bannerListener.onAdClick();
                }
            }

            @Override
            public void onAdTTLExpired(BannerView bannerView) {
                errorLog(placementId, "banner onAdTTLExpired");
            }
        };

        errorLog(placementId, "banner load start");
        // The listener is kept in bannerListenerMap as well as set on the view, until
        // destroyBannerAd removes it.
        bannerListenerMap.put(adId, eventListener);
        adView.setEventListener(eventListener);
        // Auto reload is turned off, so a new banner ad needs a new loadBannerAd call.
        adView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        adView.loadAd(sourceId, bannerAdSize);
    }

    private void saveSmaatoBannerViewByAdId(String adId, BannerView bannerView) {
        smaatoBannerViews.put(adId, bannerView);
    }

    /**
     * Returns null for an adId with no loaded view, which showBannerAd reports as an error.
     */
    private BannerView getSmaatoBannerView(String adId) {
        if (smaatoBannerViews.containsKey(adId)) {
            return smaatoBannerViews.get(adId);
        }
        return null;
    }

    @Override
    public void showBannerAd(NoxBannerView bannerAdContainer, BannerAd adEntity, OnBannerShowListener showListener) {
        String placementId = adEntity.getPlacementId();

        BannerView adView = getSmaatoBannerView(adEntity.getAdId());
        if (adView != null) {
            errorLog(placementId, "banner show start");
            // WRAP_CONTENT lets the view size itself; the container is emptied first so the banner
            // is its only child.
            RelativeLayout.LayoutParams adViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerAdContainer.removeAllViews();
            bannerAdContainer.addView(adView, adViewLayout);
            // An impression is reported on every successful show call, including repeat shows of
            // the same view.
            if (showListener != null) {
                showListener.onBannerImpression();
            }
        } else {
            errorLog(placementId, "banner show error,callback error");
            if (showListener != null) {
                showListener.onBannerError(-1, "third source error");
            }
        }
    }

    @Override
    public void destroyBannerAd(BannerAd adEntity) {
        errorLog("destroy banner");
        String adId = adEntity.getAdId();
        BannerView smaatoBannerView = getSmaatoBannerView(adId);
        if (smaatoBannerView != null) {
            // The listener is cleared before destroy so the view has nothing to call afterwards;
            // the map entries are removed even when no view was stored.
            smaatoBannerView.setEventListener(null);
            smaatoBannerView.destroy();
        }
        removeSmattoBannerView(adId);
        removeSmattoBannerListener(adId);
    }

    private void removeSmattoBannerListener(String adId) {
        bannerListenerMap.remove(adId);
    }

    private void removeSmattoBannerView(String adId) {
        smaatoBannerViews.remove(adId);
    }

    @Override
    public void loadInterstitialAd(Context context, final String placementId, String sourceId, final String adId,
                                   AdUnitEntity adUnitEntity, final OnInterstitialLoadListener loadListener) {
        // Only one interstitial may be in flight: after adId A loads, a load for adId B fails with
        // "not support multi cache" until A is closed, errors, or fails to show.
        if (interstitialLimit) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "not support multi cache");
            }
            return;
        }
        interstitialLimit = true;
        EventListener interstitialAdLoadListener = new EventListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                errorLog(placementId, "loadInterstitialAd  onAdLoaded");
                // The SDK hands over the ad only here; it is stored for showInterstitialAd, and
                // interstitialLimit stays true while it waits to be shown.
                interstitialAds.put(adId, interstitialAd);
                if (loadListener != null) {
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onAdFailedToLoad(InterstitialRequestError interstitialRequestError) {
                errorLog(placementId,
                        "interstitial  onAdFailedToLoad---error:" + interstitialRequestError.getInterstitialError().toString());
                // A failed load frees the slot so another load can start; nothing was stored for
                // this adId.
                interstitialLimit = false;
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(-1, interstitialRequestError.getInterstitialError().toString());
                }
            }

            @Override
            public void onAdError(InterstitialAd interstitialAd, InterstitialError interstitialError) {
                errorLog(placementId, "interstitial onAdError msg:" + interstitialError.toString());
                // An ad error frees the slot and goes to the show listener, if one is registered,
                // but leaves the ad and its listener in their maps.
                interstitialLimit = false;
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialError(-1, interstitialError.toString());
                }
            }

            @Override
            public void onAdOpened(InterstitialAd interstitialAd) {
                errorLog(placementId, "interstitial onAdOpened");
            }

            @Override
            public void onAdClosed(InterstitialAd interstitialAd) {
                errorLog(placementId, "interstitial  onAdClosed");
                // Closing frees the slot and discards the ad, the show listener and the load
                // listener, so the adId must be loaded again.
                interstitialLimit = false;
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClose();
                }

                interstitialShowListeners.remove(adId);
                clearShowedInterstitial(adId);
            }

            @Override
            public void onAdClicked(InterstitialAd interstitialAd) {
                errorLog(placementId, "interstitial  onAdClicked");
                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                if (showListener != null) {
                    showListener.onInterstitialClick();
                }
            }

            @Override
            public void onAdImpression(InterstitialAd interstitialAd) {
                errorLog(placementId, "interstitial  onAdImpression");

                OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);

                if (showListener != null) {
                    showListener.onInterstitialImpression();
                }
            }

            @Override
            public void onAdTTLExpired(InterstitialAd interstitialAd) {
                errorLog(placementId, "interstitial onAdTTLExpired");

            }
        };
        errorLog(placementId, "interstitial load start");
       // Stored before loadAd so the listener stays referenced from the adapter until the ad is
       // closed or a show fails.
       strongInterstitialReferenceListener.put(adId,interstitialAdLoadListener);
        Interstitial.loadAd(sourceId, interstitialAdLoadListener);
    }

    /**
     * Removes the ad and its listener reference together; an unknown adId changes nothing.
     */
    private void clearShowedInterstitial(String adId) {
        interstitialAds.remove(adId);
        strongInterstitialReferenceListener.remove(adId);
    }

    @Override
    public void showInterstitialAd(Context context, com.talvirio.sdk.ads.entity.InterstitialAd adEntity,
                                   OnInterstitialShowListener showListener) {
        String adId = adEntity.getAdId();
        String placementId = adEntity.getPlacementId();
        InterstitialAd interstitialAd = interstitialAds.get(adId);
        if (interstitialAd != null) {
            try {
                errorLog(placementId, "interstitial show start");
                // Registered before showAd so impression, click and close callbacks can find it.
                interstitialShowListeners.put(adId, showListener);
                // The context must be an Activity; a ClassCastException from this cast is caught
                // below like any SDK exception and reported as a failed show.
                interstitialAd.showAd((Activity) context);
            } catch (Exception e) {
                errorLog(placementId, "interstitial show exception");
                // A failed show frees the slot and discards the ad, so the adId needs a fresh
                // load.
                interstitialLimit = false;
                if (showListener != null) {
                    showListener.onInterstitialError(-1, "third source error");
                }
                clearShowedInterstitial(adId);
            }
        } else {
            errorLog(placementId, "interstitial show error,callback error");
            interstitialLimit = false;
            if (showListener != null) {
                showListener.onInterstitialError(-1, "third source error");
            }
            clearShowedInterstitial(adId);
        }
    }

    /**
     * Checks only that a loaded ad is stored for adId; no readiness call is made on the ad.
     */
    @Override
    public boolean isInterstitialAvailable(String adId) {
        if (interstitialAds.containsKey(adId) && interstitialAds.get(adId) != null) {
            return true;
        }
        return false;
    }

    /**
     * The reported version is read from the Smaato SDK at runtime, not from BuildConfig.
     */
    @Override
    public String getMediationSDKVersion() {
        return SmaatoSdk.getVersion();
    }

    @Override
    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
