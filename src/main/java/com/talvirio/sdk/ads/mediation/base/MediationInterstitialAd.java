/*
 * Contract for a network's interstitial ads: load by placement, source and ad id with the unit,
 * show a loaded ad from a context, and ask by ad id whether one is ready.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

public interface MediationInterstitialAd {

    void loadInterstitialAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, OnInterstitialLoadListener listener);

    void showInterstitialAd(Context context, InterstitialAd interstitialAd, OnInterstitialShowListener listener);

    boolean isInterstitialAvailable(String adId);
}
