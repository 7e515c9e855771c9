// Stand-in for the Vungle SDK 6 (not available here): the options of a play, and the banner sizes.
package com.vungle.warren;

public class AdConfig {

    public enum AdSize {
        BANNER, VUNGLE_MREC
    }

    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
