// Stand-in for the Fyber / DT Exchange SDK (not available here): the video part of a fullscreen
// ad; hears when the video is completed.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {

    VideoContentListener listener;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }
}
