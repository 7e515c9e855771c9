/*
 * Callback for cache outcomes relayed by DspHtmlWebView's onCachedSuccess and onCachedFailed.
 */
package com.talvirio.sdk.ads.web;

public interface OfflineAdLoadListener {

    void onLoadFailed();

    void onLoadSuccess(CachedWebResult cachedWebResult);
}
