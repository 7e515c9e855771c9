/*
 * Contract for a network's rewarded videos: load by placement, source and ad id with the unit,
 * show with OnAdapterVideoShowListener (which carries the reward callback), and check readiness by
 * ad id.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

public interface MediationRewardedVideoAd {

    void loadRewardedVideo(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, OnRewardedVideoLoadListener listener);

    void showRewardedVideo(Context context, RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener listener);

    boolean isRewardedVideoAvailable(String adId);
}
