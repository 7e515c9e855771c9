/*
 * Reports whether the ad cache started, or an error code and message.
 */
package com.talvirio.sdk.export.listener;

public interface OnAdCacheStartListener {

    void startSuccess();

    void startFailed(int code, String msg);
}
