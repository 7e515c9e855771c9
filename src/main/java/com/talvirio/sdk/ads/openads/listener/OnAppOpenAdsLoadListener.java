/*
 * Load result of an app-open ad: the loaded ad, or an error code with a message.
 */
package com.talvirio.sdk.ads.openads.listener;

import com.talvirio.sdk.ads.entity.AppOpenAd;

public interface OnAppOpenAdsLoadListener {

    void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd);

    void onAppOpenAdsLoadFailed(int code, String msg);
}
