/*
 * Receives show, error and impression events relayed from a DspHtmlWebView.
 */
package com.talvirio.sdk.ads.web;

public interface OfflineAdShowListener {

    void onAdShow(String placementId);

    void onAdError(int errorCode, String errorMsg);

    void onAdImpression();
}
