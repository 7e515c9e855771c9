// Stand-in for AppLovin MAX (not available here): a rewarded ad, one instance per ad unit id.
// loadAd answers on the main looper with onAdLoaded (onAdLoadFailed for an ad unit id containing
// "fail"); showAd reports onAdDisplayed, the revenue, onRewardedVideoStarted,
// onRewardedVideoCompleted, onUserRewarded (amount 1) and onAdHidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.Delivery;
import com.applovin.impl.StandInMaxAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd instance = INSTANCES.get(adUnitId);
        if (instance == null) {
            instance = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, instance);
        }
        return instance;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Delivery.post(() -> {
            if (Delivery.isNoFill(adUnitId)) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL);
                }
                return;
            }
            ad = new StandInMaxAd(adUnitId, MaxAdFormat.REWARDED, null);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(String placement) {
        final MaxRewardedAdListener l = listener;
        if (ad == null) {
            Delivery.post(() -> {
                if (l != null) {
                    l.onAdDisplayFailed(null, MaxAdapterError.AD_NOT_READY);
                }
            });
            return;
        }
        final MaxAd shown = new StandInMaxAd(adUnitId, MaxAdFormat.REWARDED, placement);
        ad = null;
        Delivery.post(() -> {
            if (l != null) {
                l.onAdDisplayed(shown);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            if (l != null) {
                l.onRewardedVideoStarted(shown);
                l.onRewardedVideoCompleted(shown);
                l.onUserRewarded(shown, new MaxReward() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getLabel() {
                        return "coins";
                    }
                });
                l.onAdHidden(shown);
            }
        });
    }
}
