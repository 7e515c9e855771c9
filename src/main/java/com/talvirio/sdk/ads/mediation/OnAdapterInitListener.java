/*
 * Reports adapter start-up success or failure; a failure carries no code or message.
 */
package com.talvirio.sdk.ads.mediation;

public interface OnAdapterInitListener {

    void onInitSuccess();

    void onInitFailed();
}
