/*
 * Callbacks for an interstitial's impression, click, close, or error code and message.
 */
package com.talvirio.sdk.export.listener;

public interface OnInterstitialShowListener {

    void onInterstitialImpression();

    void onInterstitialClick();

    void onInterstitialClose();

    void onInterstitialError(int code, String msg);
}
