// Stand-in for the AppLovin SDK (not available here): creates the dialog that shows an
// interstitial.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import standin.Delivery;

public final class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    /** The dialog's showAndRender reports adDisplayed and then adHidden on the main looper. */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            /** The stand-in's interstitial is never clicked. */
            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void showAndRender(AppLovinAd ad) {
                Delivery.post(() -> {
                    if (displayListener != null) {
                        displayListener.adDisplayed(ad);
                        // Hidden at once; the real dialog reports adHidden when the ad is closed.
                        displayListener.adHidden(ad);
                    }
                });
            }
        };
    }
}
