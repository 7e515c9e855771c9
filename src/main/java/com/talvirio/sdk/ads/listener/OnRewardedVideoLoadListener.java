/*
 * Rewarded video load outcome; AdapterInvokeProxy reports its own failures here with code -1.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;

public interface OnRewardedVideoLoadListener {

    void onLoadSuccess(RewardedVideoAd rewardedVideoAd);

    void onLoadFailed(int code, String msg);
}
