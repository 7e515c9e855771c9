/*
 * Marker type for app-open init; it declares no callbacks.
 */
package com.talvirio.sdk.ads.openads.listener;

public interface OnAppOpenAdsInitListener {
}
