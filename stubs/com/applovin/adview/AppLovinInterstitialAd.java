// Stand-in for the AppLovin SDK (not available here): creates the dialog that shows an
// interstitial.
package com.applovin.adview;

import android.content.Context;

import com.applovin.impl.Delivery;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    /** The dialog's showAndRender reports adDisplayed and then adHidden on the main looper. */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;
            private AppLovinAdClickListener clickListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
                clickListener = listener;
            }

            @Override
            public void showAndRender(AppLovinAd ad) {
                Delivery.post(() -> {
                    if (displayListener != null) {
                        displayListener.adDisplayed(ad);
                        displayListener.adHidden(ad);
                    }
                });
            }
        };
    }
}
