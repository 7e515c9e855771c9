// Stand-in for the Facebook Audience Network SDK (not available here): an interstitial. loadAd
// answers on the main looper with onAdLoaded(this) (onError for a placement id containing "fail");
// show() reports onInterstitialDisplayed, onLoggingImpression and onInterstitialDismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdState<InterstitialAdListener> implements Ad {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public LoadAdConfig.Builder<InterstitialAdListener, InterstitialLoadAdConfig> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>(InterstitialLoadAdConfig::new);
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        load(this, config, () -> {
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public void show() {
        // Dismissal comes at once here, not when the user closes the ad.
        present(l -> {
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
            l.onInterstitialDismissed(this);
        });
    }

    public static class InterstitialLoadAdConfig extends LoadAdConfig<InterstitialAdListener> {
        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            super(listener);
        }
    }
}
