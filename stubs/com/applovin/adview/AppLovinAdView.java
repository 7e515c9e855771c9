// Stand-in for the AppLovin SDK (not available here): a banner view. loadNextAd answers on the main
// looper with adReceived (a banner has no zone, so it always loads); a loaded banner reports
// adDisplayed once attached to a window, and adClicked when clicked.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.impl.StandInAppLovinAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

import standin.Delivery;

/**
 * Ignores the ad size, which the SDK uses to size the banner, and destroy here only sets a flag
 * that stops later load, display and click callbacks, while the SDK's destroy also tears the view
 * down.
 */
public class AppLovinAdView extends FrameLayout {

    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;
    private boolean displayed;
    private boolean destroyed;

    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        super(context);
        setOnClickListener(v -> {
            if (ad != null && !destroyed && clickListener != null) {
                clickListener.adClicked(ad);
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void loadNextAd() {
        Delivery.post(() -> {
            if (destroyed) {
                return;
            }
            ad = new StandInAppLovinAd();
            displayed = false;
            if (loadListener != null) {
                loadListener.adReceived(ad);
            }
            reportDisplayedIfShown();
        });
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Delivery.post(this::reportDisplayedIfShown);
    }

    private void reportDisplayedIfShown() {
        if (destroyed || ad == null || displayed || !isAttachedToWindow()) {
            return;
        }
        displayed = true;
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }
}
