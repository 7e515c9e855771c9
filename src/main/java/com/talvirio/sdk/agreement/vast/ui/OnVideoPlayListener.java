/*
 * Implemented by VideoAdActivity to relay VideoPlayView events and by VastPlayerActivity to act on
 * those the base passes on.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.graphics.Bitmap;

/**
 * Playback events of a VideoPlayView.
 */
public interface OnVideoPlayListener {

    void onVideoStart();

    void onVideoPlaying();

    void onVideoProgressChanged(float position, float duration);

    void onVideoPaused(String url, float position);

    void onVideoFinished(String url, float duration, Bitmap lastFrame);

    void onVideoError(int code, String msg);
}
