/*
 * Reports initialization success, or failure with an error code and message.
 */
package com.talvirio.sdk.export.listener;

public interface OnInitListener {

    void onSuccessful();

    void onFailed(int code, String msg);
}
