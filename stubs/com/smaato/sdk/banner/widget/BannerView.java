// Stand-in for the Smaato SDK (not available here): a banner view. loadAd answers on the main
// looper with onAdLoaded(this) (onAdFailedToLoad for an ad space id containing "fail"); a loaded
// banner reports onAdImpression once it is attached to a window, and onAdClicked when clicked.
// setEventListener(null) and destroy() stop the callbacks.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;

import standin.Delivery;

public class BannerView extends FrameLayout {

    private EventListener eventListener;
    private boolean loaded;
    private boolean impressionReported;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && !destroyed && eventListener != null) {
                eventListener.onAdClicked(this);
            }
        });
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setAutoReloadInterval(AutoReloadInterval interval) {
    }

    /**
     * bannerAdSize is ignored here and onAdTTLExpired is never called; the Smaato SDK sizes the
     * banner and reports expiry.
     */
    public void loadAd(String adSpaceId, BannerAdSize bannerAdSize) {
        Delivery.post(() -> {
            if (destroyed) {
                return;
            }
            if (Delivery.isNoFill(adSpaceId)) {
                if (eventListener != null) {
                    eventListener.onAdFailedToLoad(this, BannerError.NO_AD_AVAILABLE);
                }
                return;
            }
            loaded = true;
            impressionReported = false;
            if (eventListener != null) {
                eventListener.onAdLoaded(this);
            }
            reportImpressionIfShown();
        });
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Delivery.post(this::reportImpressionIfShown);
    }

    private void reportImpressionIfShown() {
        if (destroyed || !loaded || impressionReported || !isAttachedToWindow()) {
            return;
        }
        impressionReported = true;
        if (eventListener != null) {
            eventListener.onAdImpression(this);
        }
    }

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }
}
