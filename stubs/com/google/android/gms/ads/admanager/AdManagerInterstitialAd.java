// Stand-in for the Google Mobile Ads SDK (not available here): an Ad Manager interstitial. load
// answers on the main looper with an ad for the unit id asked (or onAdFailedToLoad, code 3, for a
// unit id containing "fail"); show is inherited.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.internal.Delivery;

public abstract class AdManagerInterstitialAd extends InterstitialAd {

    protected AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest,
                            AdManagerInterstitialAdLoadCallback callback) {
        Delivery.post(() -> {
            if (Delivery.isNoFill(adUnitId)) {
                callback.onAdFailedToLoad(Delivery.noFill());
            } else {
                callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId) {
                });
            }
        });
    }
}
