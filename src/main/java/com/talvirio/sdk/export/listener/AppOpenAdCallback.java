package com.talvirio.sdk.export.listener;

/**
 * Only onAdLoaded has a default body; adding a method without one breaks every host
 * implementation.
 */
public interface AppOpenAdCallback {

    void onAdShowError(int code, String msg);

    void onAdWillShow();

    void onAdImpression();

    void onAdClick();

    void onAdClosed();

    /**
     * An app-open ad is loaded and can be shown. A load that fails is told through onAdShowError.
     */
    default void onAdLoaded() {
    }
}
