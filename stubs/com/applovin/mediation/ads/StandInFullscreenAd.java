// Stand-in for AppLovin MAX (not available here): what the interstitial and the rewarded ad share.
// loadAd answers on the main looper with onAdLoaded (onAdLoadFailed for an ad unit id containing
// "fail"); showAd reports onAdDisplayed, the revenue, the reward (rewarded only) and onAdHidden,
// or onAdDisplayFailed when no ad is ready.
package com.applovin.mediation.ads;

import com.applovin.impl.StandInMaxAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.adapter.MaxAdapterError;

import standin.Delivery;

abstract class StandInFullscreenAd<L extends MaxAdListener> {

    private final String adUnitId;
    private final MaxAdFormat format;
    private L listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Delivery.answerLoad(adUnitId, () -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL);
            }
        }, () -> {
            ad = new StandInMaxAd(adUnitId, format, null);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(String placement) {
        final L l = listener;
        if (ad == null) {
            Delivery.post(() -> {
                if (l != null) {
                    l.onAdDisplayFailed(null, MaxAdapterError.AD_NOT_READY);
                }
            });
            return;
        }
        final MaxAd shown = new StandInMaxAd(adUnitId, format, placement);
        ad = null;
        Delivery.post(() -> {
            if (l != null) {
                l.onAdDisplayed(shown);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            if (l != null) {
                reportReward(l, shown);
                l.onAdHidden(shown);
            }
        });
    }

    /** Between the revenue and onAdHidden of a show: the rewarded ad's video and reward. */
    void reportReward(L listener, MaxAd shown) {
    }
}
