/*
 * Receives a NetResponse when a request succeeds or when it fails.
 */
package com.talvirio.sdk.net.callback;

import com.talvirio.sdk.net.response.NetResponse;

public interface ResponseCallback<T> {

    void onSuccess(NetResponse<T> response);

    void onFailure(NetResponse<T> response);
}
