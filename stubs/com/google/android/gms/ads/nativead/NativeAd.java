// Stand-in for the Google Mobile Ads SDK (not available here): a loaded native ad with a headline,
// body, call to action, icon, image and star rating made for the unit id it was loaded for. It
// reports its impression to the loader's AdListener once a NativeAdView binds it; destroy() stops
// that.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

import standin.Delivery;

public abstract class NativeAd {

    private final String headline;
    private final String body;
    private final Image icon;
    private AdListener adListener;

    protected NativeAd(String adUnitId, AdListener adListener) {
        this.headline = "Ad " + adUnitId;
        this.body = "Native ad served for " + adUnitId;
        this.icon = new Image(new ColorDrawable(Color.BLUE)) {
        };
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    /**
     * Fixed at 4.5 here; the SDK gives the rating sent with the ad, or null when it has none.
     */
    public Double getStarRating() {
        return 4.5;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return Collections.singletonList(icon);
    }

    public AdChoicesInfo getAdChoicesInfo() {
        return null;
    }

    public void destroy() {
        adListener = null;
    }

    /** Called by NativeAdView.setNativeAd. */
    void recordImpression() {
        Delivery.post(() -> {
            if (adListener != null) adListener.onAdImpression();
        });
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {

        private final Drawable drawable;

        protected Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public abstract static class AdChoicesInfo {
    }
}
