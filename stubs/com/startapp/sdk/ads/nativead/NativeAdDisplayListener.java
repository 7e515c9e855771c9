// Stand-in for the StartApp SDK (not available here): the native ad display callbacks.
package com.startapp.sdk.ads.nativead;

public interface NativeAdDisplayListener {
    void adHidden(NativeAdInterface nativeAd);

    void adDisplayed(NativeAdInterface nativeAd);

    void adClicked(NativeAdInterface nativeAd);

    void adNotDisplayed(NativeAdInterface nativeAd);
}
