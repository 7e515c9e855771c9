// Stand-in for the InMobi SDK 10 (not available here): its entry class. Nothing needs
// initialising in the stand-in.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    private InMobiSdk() {
    }

    /**
     * Does nothing here, unlike in the SDK.
     */
    public static void init(Context context, String accountId) {
    }

    public static void setApplicationMuted(boolean muted) {
    }

    public static void setLogLevel(LogLevel logLevel) {
    }

    public static String getVersion() {
        return "10.0.7";
    }
}
