// Stand-in for the Google Mobile Ads SDK (not available here): its entry class, looked up by name
// to tell whether the SDK is present. Nothing needs initialising or muting in the stand-in.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
