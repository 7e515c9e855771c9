/*
 * Receives a single string result through onResult.
 */
package com.talvirio.sdk.ads.c;

public interface ProbeCallback {

    void onResult(String result);
}
