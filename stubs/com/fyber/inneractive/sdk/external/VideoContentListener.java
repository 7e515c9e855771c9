// Stand-in for the Fyber / DT Exchange SDK (not available here): events of a fullscreen ad's video.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {

    void onProgress(int totalSeconds, int positionSeconds);

    void onPlayerError();

    void onCompleted();
}
