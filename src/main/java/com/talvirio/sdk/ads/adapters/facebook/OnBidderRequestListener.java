/*
 * Receives one bidding result: the ad payload, or an error code and message.
 */
package com.talvirio.sdk.ads.adapters.facebook;

public interface OnBidderRequestListener {
    void onSuccess(String payload);
    void onFailed(int errorCode,String errorMessage);
}
