/*
 * Receives a loaded ad typed only as Object, which the receiver has to cast.
 */
package com.talvirio.sdk.ads.rta.listener;

public interface OnAdMobAdLoadListener {

    void onAdLoaded(Object ad);
}
