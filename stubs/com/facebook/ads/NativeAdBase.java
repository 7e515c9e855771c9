// Stand-in for the Facebook Audience Network SDK (not available here): a native ad. loadAd answers
// on the main looper with onAdLoaded(this) (onError for a placement id containing "fail") and
// fixed texts; registerViewForInteraction reports onLoggingImpression, and a click on one of the
// registered views reports onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import standin.Delivery;

/**
 * Native ad built on AdState whose getters give fixed texts once loaded and null before, unlike
 * the Audience Network SDK, where they return the served ad's own assets.
 */
public abstract class NativeAdBase extends AdState<NativeAdListener> implements Ad {

    private final List<View> registeredViews = new ArrayList<>();

    protected NativeAdBase(Context context, String placementId) {
        super(placementId);
    }

    public LoadAdConfig.Builder<NativeAdListener, NativeLoadAdConfig> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>(NativeLoadAdConfig::new);
    }

    public void loadAd(NativeLoadAdConfig config) {
        load(this, config, () -> {
            if (listener != null) {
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
        // The impression is posted whether or not the view is on screen, unlike the SDK, which
        // logs it only once the ad view becomes visible.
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
    public void destroy() {
        unregisterView();
        super.destroy();
    }

    public static class NativeLoadAdConfig extends LoadAdConfig<NativeAdListener> {
        private NativeLoadAdConfig(NativeAdListener listener) {
            super(listener);
        }
    }
}
