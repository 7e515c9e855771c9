/*
 * Connects the mediation layer to the HyBid SDK for interstitials and 300x250 banners, keeping
 * each ad in a map keyed by the mediation adId. A load call creates the SDK object and stores it:
 * interstitials at once, banners only on their first successful load callback. The matching show
 * call looks the object up by the same adId and reports code -1 when nothing usable is stored. SDK
 * callbacks go to the load listener captured at load time, or, for show events, to whatever
 * listener showInterstitialAd placed in the inherited interstitialShowListeners map. Failures,
 * dismissals and destroyBannerAd destroy and remove the stored object, so that adId no longer
 * resolves to an ad.
 */
package com.talvirio.sdk.ads.adapters.pubnative;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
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

import java.util.HashMap;
import java.util.Map;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd;
import net.pubnative.lite.sdk.mraid.internal.MRAIDLog;
import net.pubnative.lite.sdk.views.HyBidMRectAdView;
import net.pubnative.lite.sdk.views.PNAdView;

public class PubNativeAdapter extends AbstractAdapter implements MediationBannerAd, MediationInterstitialAd {

    /**
     * Interstitials by adId, stored as soon as loading starts, so an entry can exist before it is
     * ready; isInterstitialAvailable and showInterstitialAd therefore also check isReady().
     */
    private Map<String, HyBidInterstitialAd> interstitialAds = new HashMap<>();

    /**
     * Records adIds whose banner has already reported a load, so a second onAdLoaded for the same
     * adId is ignored. Entries are removed when the banner is destroyed, so a reused adId can
     * report a load again.
     */
    private Map<String, Boolean>             bannerLoad     = new HashMap<>();

    /**
     * Banner views by adId, stored only from the first onAdLoaded for that adId; showBannerAd
     * reads from here, and clearRectBannerView destroys and removes entries.
     */
    private Map<String, HyBidMRectAdView> rectBannerViewMap = new HashMap<>();

    public PubNativeAdapter(String apiKey) {
        super(apiKey);
    }

    /**
     * Returns null when ConfigCheckHelper's check for the HyBid main class fails, so callers must
     * handle a missing adapter.
     */
    public static PubNativeAdapter setupAdapter(String apiKey) {
        if (ConfigCheckHelper.checkIfPackageMainClass("net.pubnative.lite.sdk.HyBid"))
            return new PubNativeAdapter(apiKey);
        else
            return null;
    }

    /**
     * Initializes HyBid with the unit's API key and the application context; test mode and verbose
     * MRAID logging are switched on only when isDebug() is true.
     */
    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity,
                        OnVideoPlacementAvailableListener adVideoAvailableListener) {
        errorLog("adapter init");
        HyBid.initialize(adUnitEntity.getApiKey(),(Application) context.getApplicationContext());
        if (isDebug()) {
            HyBid.setTestMode(true);
            MRAIDLog.setLoggingLevel(MRAIDLog.LOG_LEVEL.verbose);
        }
    }

    /**
     * Creates a new HyBid interstitial bound to the adapter's own context rather than the passed
     * one, attaches its callbacks, stores it under adId and starts loading; the result arrives
     * later through the listener.
     */
    @Override
    public void loadInterstitialAd(Context context, final String placementId, String sourceId, final String adId,
                                   AdUnitEntity adUnitEntity,
                                   final OnInterstitialLoadListener loadListener) {
        HyBidInterstitialAd hyBidInterstitialAd =
                new HyBidInterstitialAd(getContext(), sourceId, new HyBidInterstitialAd.Listener() {
                    @Override
                    public void onInterstitialLoaded() {
                        errorLog(placementId, "interstitial  onInterstitialLoaded");
                        if (loadListener != null) {
                            // Success passes null to the load listener; the ad itself stays in
                            // interstitialAds for showInterstitialAd to find.
                            loadListener.onInterstitialLoadSuccess(null);
                        }
                    }

                    @Override
                    public void onInterstitialLoadFailed(Throwable throwable) {
                        errorLog(placementId,
                                "interstitial onInterstitialLoadFailed---message:" + throwable.getMessage());
                        // Destroys and drops the failed ad before reporting, so
                        // isInterstitialAvailable already returns false for this adId when the
                        // listener runs.
                        clearInvalidInterstitial(adId);
                        if (loadListener != null) {
                            loadListener.onInterstitialLoadFailed(-1, throwable.getMessage());
                        }
                    }

                    @Override
                    public void onInterstitialImpression() {
                        errorLog(placementId, "interstitial onInterstitialImpression");
                        // The show listener is looked up at callback time, so impression, click
                        // and dismiss events reach only a listener that showInterstitialAd
                        // registered for this adId.
                        OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                        if (showListener != null) {
                            showListener.onInterstitialImpression();
                        }
                    }

                    @Override
                    public void onInterstitialDismissed() {
                        errorLog(placementId, "interstitial onInterstitialDismissed");
                        OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                        if (showListener != null) {
                            showListener.onInterstitialClose();
                        }

                        // After a dismissal both the listener and the ad are discarded, so the
                        // same adId must be loaded again before it can be shown.
                        interstitialShowListeners.remove(adId);
                        clearInvalidInterstitial(adId);
                    }

                    @Override
                    public void onInterstitialClick() {
                        errorLog(placementId, "interstitial onInterstitialClick");
                        OnInterstitialShowListener showListener = interstitialShowListeners.get(adId);
                        if (showListener != null) {
                            showListener.onInterstitialClick();
                        }
                    }
                });

        // Stored before load() so that a failure callback can find and destroy this instance
        // through clearInvalidInterstitial.
        interstitialAds.put(adId, hyBidInterstitialAd);
        errorLog(placementId, "interstitial load start");
        hyBidInterstitialAd.load();
    }

    /**
     * Destroys the interstitial stored under adId, if any; the finally block removes the map entry
     * even when destroy throws, and an unknown adId does nothing.
     */
    private void clearInvalidInterstitial(String adId) {
        try {
            if (interstitialAds.containsKey(adId)) {
                HyBidInterstitialAd interstitialAd = interstitialAds.get(adId);
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            interstitialAds.remove(adId);
        }
    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd adEntity, OnInterstitialShowListener showListener) {
        String placeMentId = adEntity.getPlacementId();
        String adId = adEntity.getAdId();
        HyBidInterstitialAd hyBidInterstitialAd = interstitialAds.get(adId);
        // Showing needs both a stored ad and isReady(); the listener is registered before show()
        // so the impression callback can find it.
        if (hyBidInterstitialAd != null && hyBidInterstitialAd.isReady()) {
            interstitialShowListeners.put(adId, showListener);
            errorLog(placeMentId, "interstitial show start");
            hyBidInterstitialAd.show();
        } else {
            errorLog(placeMentId, "interstitial show error,callback error");
            if (showListener != null) {
                showListener.onInterstitialError(-1, "third source error");
            }
            // On a failed show the ad is discarded as well, so a missing or not-ready ad is
            // reported once and then needs a fresh load.
            clearInvalidInterstitial(adId);
        }
    }

    @Override
    public void loadBannerAd(Context context, final String placementId, String sourceId, final String adId,
                             AdUnitEntity adUnitEntity,
                             AdSize adSize,
                             final OnBannerAdListener bannerListener) {
        // Only 300x250 is served, as an MRect view; any other size is rejected at once with code
        // -1 and no view is created.
        if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            final HyBidMRectAdView rectBannerAdView = new HyBidMRectAdView(getContext());
            errorLog(placementId, "banner load start");
            rectBannerAdView.load(sourceId, new PNAdView.Listener() {
                @Override
                public void onAdLoaded() {
                    errorLog(placementId, "banner onAdLoaded");
                    if (!bannerLoad.containsKey(adId)) {
                        bannerLoad.put(adId, true);
                        saveRectBannerViewByAdId(adId, rectBannerAdView);
                        if (bannerListener != null) {
                            bannerListener.onAdLoaded(null);
                        }
                    }
                }

                @Override
                public void onAdLoadFailed(Throwable throwable) {
                    errorLog(placementId, "banner onAdLoadFailed message:" + throwable.getMessage());
                    // Destroys and removes whatever view is stored under this adId, if any, before
                    // the error is reported.
                    clearRectBannerView(adId);
                    if (bannerListener != null) {
                        bannerListener.onAdError(-1, throwable.getMessage());
                    }
                }

                @Override
                public void onAdImpression() {
                    errorLog(placementId, "banner onAdImpression");
                }

                @Override
                public void onAdClick() {
                    errorLog(placementId, "banner onAdClick");
                    if (bannerListener != null) {
                        bannerListener.onAdClick();
                    }
                }
            });
        } else {
            if (bannerListener != null) {
                bannerListener.onAdError(-1, "size not support");
            }
        }
    }

    private void saveRectBannerViewByAdId(String adId, HyBidMRectAdView rectBannerAdView) {
        rectBannerViewMap.put(adId, rectBannerAdView);
    }

    /**
     * Returns null when no loaded view exists for adId, which showBannerAd treats as a failed
     * show.
     */
    private HyBidMRectAdView getRectBannerView(String adId) {
        if (rectBannerViewMap.containsKey(adId)) {
            return rectBannerViewMap.get(adId);
        }
        return null;
    }

    private void clearRectBannerView(String adId) {
        try {
            if (rectBannerViewMap.containsKey(adId)) {
                HyBidMRectAdView adView = rectBannerViewMap.get(adId);
                if (adView != null) {
                    adView.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            rectBannerViewMap.remove(adId);
        }
    }

    @Override
    public void showBannerAd(NoxBannerView bannerAdContainer, BannerAd adEntity, OnBannerShowListener showListener) {
        String placementId = adEntity.getPlacementId();
        HyBidMRectAdView rectBannerView = getRectBannerView(adEntity.getAdId());


        if (rectBannerView != null) {
            errorLog(placementId, "banner show start");

            // An Android view can have only one parent, so a view still attached to an earlier
            // container is detached first; the cast assumes that parent is a NoxBannerView.
            if (rectBannerView.getParent() != null) {
                ((NoxBannerView) rectBannerView.getParent()).removeView(rectBannerView);
            }
            // Fixed 300x250 dp box converted to pixels: at density 2.0 this gives 600x500, at
            // density 1.5 it gives 450x375.
            int width = (int) dip2px(getContext(), 300);
            int height = (int) dip2px(getContext(), 250);
            RelativeLayout.LayoutParams mGdtAdViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
            mGdtAdViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The container is emptied so the banner becomes its only child, centred horizontally.
            bannerAdContainer.removeAllViews();
            bannerAdContainer.addView(rectBannerView, mGdtAdViewLayoutParams);

            // The isShowed flag on the entity makes the impression fire once per ad, even when the
            // same view is shown again later.
            if (!adEntity.isShowed()) {
                adEntity.setShowed(true);
                if (showListener != null) {
                    showListener.onBannerImpression();
                }
            }
        } else {
            if (showListener != null) {
                showListener.onBannerError(-1, "third source error");
            }
        }
    }

    @Override
    public void destroyBannerAd(BannerAd adEntity) {
        errorLog("banner destroy");
        String adId = adEntity.getAdId();
        // A null or empty adId skips cleanup; otherwise the view is destroyed and the bannerLoad
        // mark dropped so this adId can report a load again.
        if (!TextUtils.isEmpty(adId)) {
            clearRectBannerView(adId);
            bannerLoad.remove(adId);
        }
    }


    /**
     * Converts dp to pixels and adds 0.5 so the caller's int cast rounds to nearest: 250 dp at
     * density 1.5 gives 375.5, cast to 375; 300 dp at density 2.625 gives 788.0, cast to 788. The
     * double becomes a float through its string form.
     */
    private static float dip2px(Context context, double dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Float.parseFloat(dpValue * metrics.density + 0.5 + "");
    }

    /**
     * True only when an interstitial is stored for adId and HyBid reports it ready; an entry that
     * is still loading returns false.
     */
    @Override
    public boolean isInterstitialAvailable(String adId) {
        if (interstitialAds.containsKey(adId)) {
            HyBidInterstitialAd interstitialAd = interstitialAds.get(adId);
            if (interstitialAd != null) {
                return interstitialAd.isReady();
            }
        }
        return false;
    }


    @Override
    public String getMediationSDKVersion() {
        return BuildConfig.VERSION_NAME.substring(0,6);
    }

    @Override
    public String getAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
