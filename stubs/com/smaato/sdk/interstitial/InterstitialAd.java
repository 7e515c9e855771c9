// Stand-in for the Smaato SDK (not available here): a loaded interstitial for one ad space id.
// showAd reports, on the main looper and in order: opened, impression, closed.
package com.smaato.sdk.interstitial;

import android.app.Activity;

import standin.Delivery;

public class InterstitialAd {

    private final String adSpaceId;
    private final EventListener eventListener;

    InterstitialAd(String adSpaceId, EventListener eventListener) {
        this.adSpaceId = adSpaceId;
        this.eventListener = eventListener;
    }

    /**
     * Never reports clicks, errors or expiry, unlike Smaato's.
     */
    public void showAd(Activity activity) {
        Delivery.post(() -> {
            eventListener.onAdOpened(this);
            eventListener.onAdImpression(this);
            eventListener.onAdClosed(this);
        });
    }
}
