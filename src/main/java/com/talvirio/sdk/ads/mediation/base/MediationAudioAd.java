/*
 * Contract for a network's audio ads: load by placement, source and ad id with the unit and size,
 * show a loaded ad, check readiness by ad id, and pause or resume the ad with a given id.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;

public interface MediationAudioAd {

    void loadAudioAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnAudioLoadListener listener);

    void showAudioAd(Context context, AudioAd audioAd, OnAudioShowListener listener);

    boolean isAudioAdAvailable(String adId);

    void pauseAd(String adId);

    void resumeAd(String adId);
}
