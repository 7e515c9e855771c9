/*
 * Callbacks across a rewarded video's playback, click and close, errors with code and message, and
 * its reward string.
 */
package com.talvirio.sdk.export.listener;

public interface OnRewardedVideoShowListener {

    void onRewardedVideoStart();

    void onRewardedVideoPlaying();

    void onRewardedVideoFinish();

    void onRewardedVideoClick();

    void onRewardedVideoClose();

    void onRewardedVideoError(int code, String msg);

    void onRewardedVideoRewarded(String rewardItem);
}
