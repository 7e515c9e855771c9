// Stand-in for the InMobi SDK 10 (not available here): a native ad. load answers on the main
// looper with onAdReceived and onAdLoadSucceeded (onAdLoadFailed for a negative placement id);
// the primary view reports onAdImpressed once made, and a reported click onAdClicked.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

import standin.Delivery;

public class InMobiNative {

    private final long placementId;
    private NativeAdEventListener listener;
    private boolean loaded;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        Delivery.post(() -> {
            if (listener == null) return;
            if (placementId < 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("NO_FILL"));
                return;
            }
            loaded = true;
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    public String getAdTitle() {
        return loaded ? "InMobi ad " + placementId : null;
    }

    public String getAdDescription() {
        return loaded ? "Stand-in native ad" : null;
    }

    /** No icon: the stand-in serves no images. */
    public String getAdIconUrl() {
        return null;
    }

    public float getAdRating() {
        return loaded ? 4.5f : 0f;
    }

    /**
     * A blank view here; the SDK returns the ad's rendered media view of that width.
     */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        Delivery.post(() -> {
            if (loaded && listener != null) listener.onAdImpressed(this);
        });
        return new View(context);
    }

    public void reportAdClickAndOpenLandingPage() {
        Delivery.post(() -> {
            if (listener != null) listener.onAdClicked(this);
        });
    }
}
