/*
 * Banner load result and later events; AdapterInvokeProxy reports its own load failures through
 * onAdError with code -1.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.BannerAd;

public interface OnBannerAdListener {

    void onAdLoaded(BannerAd bannerAd);

    void onAdError(int code, String msg);

    void onAdClick();

    void onAdImpression();
}
