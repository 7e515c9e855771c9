/*
 * Holds the per-load request data the adapter stores under a sourceId: the ad type, the ids, the
 * ad unit and the caller's listeners. It is a plain mutable bean with no validation. The adapter
 * fills only the fields its load methods set and uses the entry's presence in its map as the
 * duplicate-load guard.
 */
package com.talvirio.sdk.ads.adapters.unityads;

import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

public class UnityAdsAdapterTemp {
    /**
     * Values for adType; the adapter sets one of these in loadInterstitialAd or loadRewardedVideo.
     */
    public static final int AD_TYPE_INTERSTITIAL = 1;
    public static final int AD_TYPE_REWARDED = 2;

    /**
     * Boxed and starting at -1 to mean no type is set; it can become null through the setter,
     * since the setter takes an Integer.
     */
    private Integer adType = -1;
    /**
     * Only the listener that matches adType is expected to be set; each load method sets one load
     * listener and leaves the show listeners null.
     */
    private OnInterstitialLoadListener interstitialLoadListener;
    private OnInterstitialShowListener interstitialShowListener;
    private OnRewardedVideoLoadListener videoLoadListener;
    private OnAdapterVideoShowListener videoShowListener;
    private String adId;
    /**
     * Separate from adId: sourceId is the Unity placement used to load and show, and adId is the
     * mediation-side key.
     */
    private String sourceId;
    private String placementId;
    private AdUnitEntity adUnitEntity;

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public OnInterstitialLoadListener getInterstitialLoadListener() {
        return interstitialLoadListener;
    }

    public void setInterstitialLoadListener(OnInterstitialLoadListener interstitialLoadListener) {
        this.interstitialLoadListener = interstitialLoadListener;
    }

    public OnInterstitialShowListener getInterstitialShowListener() {
        return interstitialShowListener;
    }

    public void setInterstitialShowListener(OnInterstitialShowListener interstitialShowListener) {
        this.interstitialShowListener = interstitialShowListener;
    }

    public OnRewardedVideoLoadListener getVideoLoadListener() {
        return videoLoadListener;
    }

    public void setVideoLoadListener(OnRewardedVideoLoadListener videoLoadListener) {
        this.videoLoadListener = videoLoadListener;
    }

    public OnAdapterVideoShowListener getVideoShowListener() {
        return videoShowListener;
    }

    public void setVideoShowListener(OnAdapterVideoShowListener videoShowListener) {
        this.videoShowListener = videoShowListener;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public AdUnitEntity getAdUnitEntity() {
        return adUnitEntity;
    }

    public void setAdUnitEntity(AdUnitEntity adUnitEntity) {
        this.adUnitEntity = adUnitEntity;
    }
}
