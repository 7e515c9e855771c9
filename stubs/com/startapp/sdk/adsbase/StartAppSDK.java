// Stand-in for the StartApp SDK (not available here): the SDK entry point. The stand-in has
// nothing to set up, so ads load with or without init.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }

    /**
     * Ignored here; StartApp's SDK serves test ads when enabled.
     */
    public static void setTestAdsEnabled(boolean enabled) {
    }
}
