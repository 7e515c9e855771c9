// Stand-in for the Vungle SDK 6 (not available here): the options of a play (they change nothing
// in the stand-in), and the banner sizes.
package com.vungle.warren;

public class AdConfig {

    public enum AdSize {
        BANNER, VUNGLE_MREC
    }

    public void setMuted(boolean muted) {
    }
}
