/*
 * Static entry points for promo ads, which delegate loading and cache lookups to the PromoAdLoader
 * singleton, keyed by placement id. Callers load an ad, check or fetch the cached ad for that
 * placement, and then report impressions and clicks on it. An impression logs a show event and
 * posts the ad's impression tracking URLs through a postback context looked up from ContextProxy.
 * A click logs a click event and opens the ad's click-track link.
 */
package com.talvirio.sdk;

import android.content.Context;

import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.promo.listener.OnPromoAdsLoadListener;
import com.talvirio.sdk.ads.promocache.PromoAdLoader;
import com.talvirio.sdk.ads.web.PostBackContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.LogUtils;
import com.talvirio.sdk.other.FirebaseLog;

import java.util.List;

public class PromoAds {
    private static final String TAG = "[PromoAds]";

    /**
     * Only this overload checks SDK availability: before init it logs an error and returns without
     * calling the listener. Otherwise it requests a 300x300 size.
     */
    public static void loadPromoAds(String placementId, final OnPromoAdsLoadListener listener) {
        if (!Telnono.getInstance().isSDKAvailable()) {
            LogUtils.logError("Telnono.getInstance().init() must be called before load ads!");
            return;
        }
        AdSize adSize = new AdSize();
        adSize.setWidth(300);
        adSize.setHeight(300);
        loadPromoAds(placementId, adSize, listener);
    }

    /**
     * This overload has no availability check, so calling it directly skips the init guard.
     */
    public static void loadPromoAds(String placementId, AdSize adSize, OnPromoAdsLoadListener listener) {
        PromoAdLoader.getInstance().requestAds(placementId, adSize, listener);
    }

    public static boolean hasAvailableAd(String placementId) {
        return PromoAdLoader.getInstance().isCached(placementId);
    }

    public static PromoAd getPromoAd(String placementId) {
        return PromoAdLoader.getInstance().getCachedAd(placementId);
    }

    public static void adImpression(Context context, PromoAd promoAd) {
        if (promoAd == null) {
            return;
        }
        String placementId = promoAd.getPlacementId();
        String adId = promoAd.getAdId();
        FirebaseLog.getInstance().trackPromoShow(placementId, adId);
        // With no postback context, the show event is still logged but no tracking URLs are
        // posted.
        PostBackContext postBackContext = (PostBackContext) ContextProxy.getNoxContext("aiad_postback_context");
        if (postBackContext == null) {
            return;
        }
        List<String> impressionTracks = promoAd.getImpressionTracks();
        // A null or empty tracking list skips the postback.
        if (impressionTracks != null && impressionTracks.size() > 0) {
            postBackContext.postbackTracking(impressionTracks);
        }
    }

    public static void adClick(Context context, PromoAd promoAd) {
        if (promoAd == null) {
            return;
        }
        String placementId = promoAd.getPlacementId();
        String adId = promoAd.getAdId();
        FirebaseLog.getInstance().trackPromoClick(placementId, adId);
        // The open result is only logged; failure is not reported to the caller.
        AppUtils.openLink(context, new OnAdClickOpenListener() {
            @Override public void openSuccess() {
                AdLogger.log(TAG, "ad click open success");
            }

            @Override public void openFailed(int code, String msg) {
                AdLogger.log(TAG, "ad click open failed code:" + code + ",message:" + msg);
            }
        }, 10, promoAd.getClickTrackLink());
    }
}
