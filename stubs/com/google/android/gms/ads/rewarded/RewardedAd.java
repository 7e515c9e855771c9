// Stand-in for the Google Mobile Ads SDK (not available here): a rewarded ad. load answers on the
// main looper with an ad for the unit id asked (or onAdFailedToLoad, code 3, for a unit id
// containing "fail"); show (in FullScreenAd) also hands the reward to the listener given.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenAd;

import standin.Delivery;

public abstract class RewardedAd extends FullScreenAd {

    protected RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The context and request are ignored here, unlike in the SDK, which sends the request.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        Delivery.answerLoad(adUnitId, () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill")),
                () -> callback.onAdLoaded(new RewardedAd(adUnitId) {
                }));
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        present(activity, rewardListener);
    }
}
