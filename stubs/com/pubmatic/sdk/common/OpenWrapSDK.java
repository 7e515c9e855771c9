// Stand-in for the PubMatic OpenWrap SDK (not available here): SDK-wide settings.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public final class OpenWrapSDK {

    private static POBApplicationInfo applicationInfo;

    private OpenWrapSDK() {
    }

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }
}
