// Stand-in for the Facebook Audience Network SDK (not available here): a banner. loadAd answers on
// the main looper with onAdLoaded(this) (onError for a placement id containing "fail"); a loaded
// banner reports onLoggingImpression once attached to a window, and onAdClicked when clicked.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import standin.Delivery;

public class AdView extends RelativeLayout implements Ad {

    private final AdState<AdListener> state;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        state = new AdState<>(placementId);
        setOnClickListener(v -> {
            if (state.loaded && !state.destroyed && state.listener != null) {
                state.listener.onAdClicked(this);
            }
        });
    }

    public LoadAdConfig.Builder<AdListener, AdViewLoadConfig> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>(AdViewLoadConfig::new);
    }

    public void loadAd(AdViewLoadConfig config) {
        state.load(this, config, this::logImpressionIfShown);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Delivery.post(this::logImpressionIfShown);
    }

    private void logImpressionIfShown() {
        // Being attached counts as shown here, where Audience Network logs an impression only once
        // the banner is visible on screen.
        if (state.destroyed || !state.loaded || impressionLogged || !isAttachedToWindow()) {
            return;
        }
        impressionLogged = true;
        if (state.listener != null) {
            state.listener.onLoggingImpression(this);
        }
    }

    @Override
    public String getPlacementId() {
        return state.getPlacementId();
    }

    @Override
    public boolean isAdInvalidated() {
        return state.isAdInvalidated();
    }

    @Override
    public void destroy() {
        state.destroy();
    }

    public static class AdViewLoadConfig extends LoadAdConfig<AdListener> {
        private AdViewLoadConfig(AdListener listener) {
            super(listener);
        }
    }
}
