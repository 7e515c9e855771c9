// Stand-in for the StartApp SDK (not available here): loads native ads. loadAd answers on the main
// looper with onReceiveAd(this), getNativeAds() then holding the ads asked for the ad tag, or, for
// an ad tag containing "fail", onFailedToReceiveAd(this) with an error message.
package com.startapp.sdk.ads.nativead;

import android.content.Context;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

import standin.Delivery;

public class StartAppNativeAd extends Ad {

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public void loadAd(NativeAdPreferences adPreferences, AdEventListener listener) {
        String adTag = adPreferences.getAdTag();
        int adsNumber = adPreferences.getAdsNumber();
        Delivery.post(() -> {
            nativeAds.clear();
            if (Delivery.isNoFill(adTag)) {
                setErrorMessage("no fill");
                listener.onFailedToReceiveAd(this);
                return;
            }
            for (int i = 0; i < adsNumber; i++) {
                nativeAds.add(new NativeAdDetails(adTag));
            }
            listener.onReceiveAd(this);
        });
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
