/*
 * Events of a shown app-open ad: impression, click, error with code and message, and close.
 */
package com.talvirio.sdk.ads.openads.listener;

public interface OnAppOpenAdsShowListener {

    void onAppOpenAdsImpression();

    void onAppOpenAdsClick();

    void onAppOpenAdsError(int code, String msg);

    void onAppOpenAdsClose();
}
