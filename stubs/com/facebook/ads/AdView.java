// Stand-in for the Facebook Audience Network SDK (not available here): a banner. loadAd answers on
// the main looper with onAdLoaded(this) (onError for a placement id containing "fail"); a loaded
// banner reports onLoggingImpression once attached to a window, and onAdClicked when clicked.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (loaded && !destroyed && listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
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
            logImpressionIfShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Delivery.post(this::logImpressionIfShown);
    }

    private void logImpressionIfShown() {
        if (destroyed || !loaded || impressionLogged || !isAttachedToWindow()) {
            return;
        }
        impressionLogged = true;
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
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
        listener = null;
    }

    public static class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        private AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /** The bid payload the server-side auction returned; the stand-in serves any bid. */
        public AdViewLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }
}
