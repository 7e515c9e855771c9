// Stand-in for the PubNative HyBid SDK (not available here): the SDK entry point. The stand-in has
// nothing to set up, so ads load with or without initialize.
package net.pubnative.lite.sdk;

import android.app.Application;

public final class HyBid {

    private HyBid() {
    }

    public static void initialize(String appToken, Application application) {
    }

    /**
     * Ignored, unlike HyBid.
     */
    public static void setTestMode(boolean testMode) {
    }
}
