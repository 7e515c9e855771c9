// Stand-in for the Fyber / DT Exchange SDK (not available here): its entry class. Nothing needs
// initialising in the stand-in; it only remembers that initialize was called.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public final class InneractiveAdManager {

    private static boolean initialized;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String appId) {
        initialized = true;
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static String getVersion() {
        // Fixed here; the real SDK reports its own build.
        return "8.1.5";
    }
}
