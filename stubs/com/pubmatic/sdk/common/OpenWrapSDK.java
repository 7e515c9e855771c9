// Stand-in for the PubMatic OpenWrap SDK (not available here): SDK-wide settings (they change
// nothing in the stand-in).
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public final class OpenWrapSDK {

    private OpenWrapSDK() {
    }

    public static void setApplicationInfo(POBApplicationInfo info) {
    }
}
