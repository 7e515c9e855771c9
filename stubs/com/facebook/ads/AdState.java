// Stand-in for the Facebook Audience Network SDK (not available here): what every ad keeps (its
// placement id, the listener its load config named, loaded, destroyed) and its load, which answers
// on the main looper with onAdLoaded (onError for a placement id containing "fail", or none)
// unless the ad was destroyed first, and the show of a loaded ad. destroy() stops the callbacks.
package com.facebook.ads;

import java.util.function.Consumer;

import standin.Delivery;

class AdState<L extends AdListener> {

    final String placementId;
    L listener;
    boolean loaded;
    boolean destroyed;

    AdState(String placementId) {
        this.placementId = placementId;
    }

    /** Loads for ad; onLoaded runs after onAdLoaded. */
    void load(Ad ad, LoadAdConfig<L> config, Runnable onLoaded) {
        listener = config.listener;
        Delivery.post(() -> {
            if (destroyed) {
                return;
            }
            if (Delivery.isNoFill(placementId)) {
                if (listener != null) {
                    listener.onError(ad, new AdError(1001, "No Fill"));
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            onLoaded.run();
        });
    }

    /** Shows a loaded ad once: report gets the listener on the main looper. */
    void present(Consumer<L> report) {
        if (!loaded || destroyed) {
            return;
        }
        loaded = false;
        final L l = listener;
        Delivery.post(() -> {
            if (l != null) {
                report.accept(l);
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
