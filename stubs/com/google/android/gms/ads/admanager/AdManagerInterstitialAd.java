// Stand-in for the Google Mobile Ads SDK (not available here): an Ad Manager interstitial. load
// answers on the main looper with an ad for the unit id asked (or onAdFailedToLoad, code 3, for a
// unit id containing "fail"); show is inherited.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import standin.Delivery;

public abstract class AdManagerInterstitialAd extends InterstitialAd {

    protected AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest,
                            AdManagerInterstitialAdLoadCallback callback) {
        Delivery.answerLoad(adUnitId, () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill")),
                () -> callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId) {
                }));
    }
}
