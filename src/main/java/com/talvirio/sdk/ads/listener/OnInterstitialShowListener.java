package com.talvirio.sdk.ads.listener;

/**
 * The adapters' name for the public interstitial show listener; same callbacks.
 */
public interface OnInterstitialShowListener extends com.talvirio.sdk.export.listener.OnInterstitialShowListener {
}
