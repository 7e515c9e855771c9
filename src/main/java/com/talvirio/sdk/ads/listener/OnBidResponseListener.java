/*
 * The failure callback also receives the bid response object, along with the error code and
 * message.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.SDKBidResponseEntity;

public interface OnBidResponseListener {

    void onSuccess(SDKBidResponseEntity bidResponse);

    void onFailed(SDKBidResponseEntity bidResponse, int code, String msg);
}
