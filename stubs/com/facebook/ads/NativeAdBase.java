// Stand-in for the Facebook Audience Network SDK (not available here): a native ad. loadAd answers
// on the main looper with onAdLoaded(this) (onError for a placement id containing "fail") and
// fixed texts; registerViewForInteraction reports onLoggingImpression, and a click on one of the
// registered views reports onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {

    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private final List<View> registeredViews = new ArrayList<>();

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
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
                listener.onMediaDownloaded(this);
            }
        });
    }

    public String getAdHeadline() {
        return loaded ? "Stub headline" : null;
    }

    public String getAdvertiserName() {
        return loaded ? "Stub advertiser" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Stub body" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "" : null;
    }

    public String getSponsoredTranslation() {
        return loaded ? "Sponsored" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public String getAdChoicesImageUrl() {
        return null;
    }

    public String getAdChoicesText() {
        return loaded ? "AdChoices" : null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public Object getAdChoicesIcon() {
        return null;
    }

    public String getAdLinkDescription() {
        return loaded ? "" : null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
                                           List<View> clickableViews) {
        if (!loaded || destroyed) {
            return;
        }
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            registeredViews.add(clickable);
        }
        Delivery.post(() -> {
            if (!destroyed && listener != null) {
                listener.onLoggingImpression(this);
            }
        });
    }

    public void unregisterView() {
        for (View clickable : registeredViews) {
            clickable.setOnClickListener(null);
        }
        registeredViews.clear();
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
        unregisterView();
        destroyed = true;
        listener = null;
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        private NativeAdLoadConfigBuilder() {
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        /** The bid payload the server-side auction returned; the stand-in serves any bid. */
        public NativeAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
