// Stand-in for the PubNative HyBid SDK (not available here): the MRAID log level setting (the
// stand-in logs nothing).
package net.pubnative.lite.sdk.mraid.internal;

public final class MRAIDLog {

    private MRAIDLog() {
    }

    public static void setLoggingLevel(LOG_LEVEL level) {
    }

    public enum LOG_LEVEL {
        verbose
    }
}
