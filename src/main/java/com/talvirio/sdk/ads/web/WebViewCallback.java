/*
 * Load-completion and cache-result callbacks implemented by DspHtmlWebView.
 */
package com.talvirio.sdk.ads.web;

public interface WebViewCallback {

    void onLoadFinished();

    void onCachedSuccess(CachedWebResult cachedWebResult);

    void onCachedFailed();

}
