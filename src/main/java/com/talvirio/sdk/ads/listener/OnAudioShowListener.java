/*
 * Audio ad display events, including a reward and an error carrying a code and message.
 */
package com.talvirio.sdk.ads.listener;

public interface OnAudioShowListener {

    void onAudioImpression();

    void onAudioClick();

    void onAudioError(int code, String msg);

    void onAudioClose();

    void onAudioReward();
}
