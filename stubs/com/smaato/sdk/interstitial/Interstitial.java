// Stand-in for the Smaato SDK (not available here): loads interstitials. loadAd answers on the
// main looper with onAdLoaded (an ad for the ad space id asked) or, for an ad space id containing
// "fail", onAdFailedToLoad (NO_AD_AVAILABLE).
package com.smaato.sdk.interstitial;

import com.smaato.sdk.internal.Delivery;

public final class Interstitial {

    private Interstitial() {
    }

    public static void loadAd(String adSpaceId, EventListener eventListener) {
        Delivery.post(() -> {
            if (Delivery.isNoFill(adSpaceId)) {
                eventListener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.NO_AD_AVAILABLE));
            } else {
                eventListener.onAdLoaded(new InterstitialAd(adSpaceId, eventListener));
            }
        });
    }
}
