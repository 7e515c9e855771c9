/*
 * Contract a network adapter fulfils for app-open ads. It is initialised with the application and
 * a key, loads for a placement with the source, ad id, ad unit and size, shows a loaded ad, and
 * reports by ad id whether one is ready. Results come back through the listeners passed in.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.app.Application;
import android.content.Context;

import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsInitListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;

public interface MediationAppOpenAd {

    void initAppOpenAds(Application application, String appOpenKey, OnAppOpenAdsInitListener listener);

    void loadAppOpenAds(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnAppOpenAdsLoadListener listener);

    void showAppOpenAds(Context context, AppOpenAd appOpenAd, OnAppOpenAdsShowListener listener);

    boolean isAppOpenAdAvailable(String adId);
}
