// Stand-in for AppLovin MAX (not available here): an interstitial. loadAd answers on the main
// looper with onAdLoaded (onAdLoadFailed for an ad unit id containing "fail"); showAd reports
// onAdDisplayed, the revenue and onAdHidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.Delivery;
import com.applovin.impl.StandInMaxAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.adapter.MaxAdapterError;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {

    private final String adUnitId;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        Delivery.post(() -> {
            if (Delivery.isNoFill(adUnitId)) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL);
                }
                return;
            }
            ad = new StandInMaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, null);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(String placement) {
        final MaxAdListener l = listener;
        if (ad == null) {
            Delivery.post(() -> {
                if (l != null) {
                    l.onAdDisplayFailed(null, MaxAdapterError.AD_NOT_READY);
                }
            });
            return;
        }
        final MaxAd shown = new StandInMaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, placement);
        ad = null;
        Delivery.post(() -> {
            if (l != null) {
                l.onAdDisplayed(shown);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            if (l != null) {
                l.onAdHidden(shown);
            }
        });
    }
}
