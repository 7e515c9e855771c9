// Stand-in for the Smaato SDK (not available here): loads interstitials. loadAd answers on the
// main looper with onAdLoaded (an ad for the ad space id asked) or, for an ad space id containing
// "fail", onAdFailedToLoad (NO_AD_AVAILABLE).
package com.smaato.sdk.interstitial;

import standin.Delivery;

public final class Interstitial {

    private Interstitial() {
    }

    public static void loadAd(String adSpaceId, EventListener eventListener) {
        Delivery.answerLoad(adSpaceId,
                () -> eventListener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.NO_AD_AVAILABLE)),
                () -> eventListener.onAdLoaded(new InterstitialAd(adSpaceId, eventListener)));
    }
}
