// Stand-in for the PubNative HyBid SDK (not available here): a 300x250 banner view. load answers
// on the main looper with onAdLoaded (onAdLoadFailed for a zone id containing "fail"); a loaded
// banner reports onAdImpression once it is attached to a window, and onAdClick when clicked.
// destroy() stops the callbacks.
package net.pubnative.lite.sdk.views;

import android.content.Context;

import standin.Delivery;

public class HyBidMRectAdView extends PNAdView {

    private Listener listener;
    private boolean loaded;
    private boolean impressionReported;

    public HyBidMRectAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClick();
            }
        });
    }

    public void load(String zoneId, Listener listener) {
        this.listener = listener;
        Delivery.post(() -> {
            if (this.listener == null) {
                return;
            }
            if (Delivery.isNoFill(zoneId)) {
                this.listener.onAdLoadFailed(new Exception("no fill"));
                return;
            }
            loaded = true;
            impressionReported = false;
            this.listener.onAdLoaded();
            reportImpressionIfShown();
        });
    }

    public void destroy() {
        loaded = false;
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
        listener.onAdImpression();
    }
}
