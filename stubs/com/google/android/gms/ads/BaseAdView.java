// Stand-in for the Google Mobile Ads SDK (not available here): the banner view behind AdView and
// AdManagerAdView. loadAd answers on the main looper with onAdLoaded (or onAdFailedToLoad for a
// unit id containing "fail"); a loaded banner reports onAdImpression once it is attached to a
// window. setAdListener(null) and destroy() stop the callbacks.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.Delivery;


public abstract class BaseAdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionReported;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final String unitId = adUnitId;
        Delivery.post(() -> {
            if (destroyed) return;
            if (Delivery.isNoFill(unitId)) {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(3, "No fill"));
                return;
            }
            loaded = true;
            impressionReported = false;
            if (adListener != null) adListener.onAdLoaded();
            reportImpressionIfShown();
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Delivery.post(this::reportImpressionIfShown);
    }

    private void reportImpressionIfShown() {
        // Being attached is enough here; the real banner waits until it is visible on screen.
        if (destroyed || !loaded || impressionReported || !isAttachedToWindow()) return;
        impressionReported = true;
        if (adListener != null) adListener.onAdImpression();
    }
}
