/*
 * Interstitial load outcome; AdapterInvokeProxy sends missing-adapter and thrown-load failures
 * here with code -1.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.InterstitialAd;

public interface OnInterstitialLoadListener {

    void onInterstitialLoadSuccess(InterstitialAd interstitialAd);

    void onInterstitialLoadFailed(int code, String msg);
}
