/*
 * Reports the result of opening a clicked ad: success, or a failure code and message.
 */
package com.talvirio.sdk.ads.listener;

public interface OnAdClickOpenListener {

    void openSuccess();

    void openFailed(int code, String msg);
}
