/*
 * Callbacks through which a network adapter reports a video ad's playback, errors, clicks, close
 * and reward.
 */
package com.talvirio.sdk.ads.mediation;

public interface OnAdapterVideoShowListener {

    void onVideoStart();

    void onVideoPlaying();

    void onVideoError(int code, String msg);

    void onVideoFinish();

    void onVideoClick();

    void onVideoClose();

    void onVideoRewarded(String rewardItem, String placementId);
}
