// Stand-in for the StartApp SDK (not available here): the banner view behind Banner and Mrec.
// loadAd answers on the main looper with onReceiveAd(this) (onFailedToReceiveAd for an ad tag
// containing "fail"); a loaded banner reports onImpression once it is attached to a window, and
// onClick when clicked. hideBanner() hides the view and stops the callbacks.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.startapp.sdk.adsbase.model.AdPreferences;

import standin.Delivery;

abstract class StandInBanner extends FrameLayout {

    private final String adTag;
    private BannerListener listener;
    private boolean loaded;
    private boolean impressionReported;

    StandInBanner(Activity activity, AdPreferences adPreferences, BannerListener listener) {
        super(activity);
        this.adTag = adPreferences.getAdTag();
        this.listener = listener;
        setOnClickListener(v -> {
            if (loaded && this.listener != null) {
                this.listener.onClick(this);
            }
        });
    }

    /**
     * width and height are ignored here; StartApp's banner asks for an ad of that size.
     */
    public void loadAd(int width, int height) {
        Delivery.post(() -> {
            if (listener == null) {
                return;
            }
            if (Delivery.isNoFill(adTag)) {
                listener.onFailedToReceiveAd(this);
                return;
            }
            loaded = true;
            impressionReported = false;
            listener.onReceiveAd(this);
            reportImpressionIfShown();
        });
    }

    public void hideBanner() {
        setVisibility(GONE);
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Delivery.post(this::reportImpressionIfShown);
    }

    private void reportImpressionIfShown() {
        if (!loaded || impressionReported || !isAttachedToWindow() || listener == null) {
            return;
        }
        impressionReported = true;
        listener.onImpression(this);
    }
}
