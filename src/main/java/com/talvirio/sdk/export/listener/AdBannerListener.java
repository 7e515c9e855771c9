/*
 * Callbacks for a loaded banner, a load error code and message, impressions and clicks.
 */
package com.talvirio.sdk.export.listener;

import com.talvirio.sdk.export.entity.AiadBanner;

public interface AdBannerListener {

    void onAdLoaded(AiadBanner banner);

    void onAdError(int code, String msg);

    void onAdImpression();

    void onAdClick();
}
