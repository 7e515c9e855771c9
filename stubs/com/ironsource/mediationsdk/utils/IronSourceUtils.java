// Stand-in for the ironSource SDK (not available here): reports the SDK version.
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {

    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        return "7.2.3.1";
    }
}
