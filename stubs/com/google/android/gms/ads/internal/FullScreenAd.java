// Stand-in for the Google Mobile Ads SDK (not available here): common part of the stand-in
// interstitial, rewarded and app-open ads. show() reports, on the main looper and in order: shown,
// impression, paid event, reward (rewarded only) and dismissed.
package com.google.android.gms.ads.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import standin.Delivery;

public abstract class FullScreenAd {

    private final String adUnitId;
    private OnPaidEventListener paidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Delivery.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paidEventListener != null) {
                // Always 1,000,000 micros (1.00 USD) here; real revenue varies per ad.
                paidEventListener.onPaidEvent(new AdValue(1_000_000L, "USD", 1));
            }
            if (rewardListener != null) {
                // Reward amount fixed at 1.
                RewardItem item = () -> 1;
                rewardListener.onUserEarnedReward(item);
            }
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
