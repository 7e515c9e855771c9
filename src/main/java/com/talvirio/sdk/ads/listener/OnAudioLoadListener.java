/*
 * Load outcome for audio ads; AdapterInvokeProxy reports its own failures here with code -1.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.AudioAd;

public interface OnAudioLoadListener {

    void onLoadSuccess(AudioAd audioAd);

    void onLoadFailed(int code, String msg);
}
