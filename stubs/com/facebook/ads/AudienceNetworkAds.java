// Stand-in for the Facebook Audience Network SDK (not available here): SDK initialisation.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        // Set at once here; the real SDK initialises asynchronously.
        initialized = true;
    }
}
