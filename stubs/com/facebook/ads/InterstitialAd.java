// Stand-in for the Facebook Audience Network SDK (not available here): an interstitial. loadAd
// answers on the main looper with onAdLoaded(this) (onError for a placement id containing "fail");
// show() reports onInterstitialDisplayed, onLoggingImpression and onInterstitialDismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        Delivery.post(() -> {
            if (destroyed) {
                return;
            }
            if (Delivery.isNoFill(placementId)) {
                if (listener != null) {
                    listener.onError(this, Delivery.noFill());
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || destroyed) {
            return;
        }
        loaded = false;
        final InterstitialAdListener l = listener;
        Delivery.post(() -> {
            if (l != null) {
                l.onInterstitialDisplayed(this);
                l.onLoggingImpression(this);
                l.onInterstitialDismissed(this);
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        private InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        /** The bid payload the server-side auction returned; the stand-in serves any bid. */
        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
