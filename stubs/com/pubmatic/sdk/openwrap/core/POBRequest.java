// Stand-in for the PubMatic OpenWrap SDK (not available here): settings of an ad request (they
// change nothing in the stand-in).
package com.pubmatic.sdk.openwrap.core;

public class POBRequest {

    public void enableTestMode(boolean enabled) {
    }

    public void enableBidSummary(boolean enabled) {
    }

    public void setAdServerUrl(String url) {
    }

    public void enableDebugState(boolean enabled) {
    }

    public void setVersionId(int versionId) {
    }

    public void setNetworkTimeout(int seconds) {
    }
}
