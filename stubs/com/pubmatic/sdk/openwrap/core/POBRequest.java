// Stand-in for the PubMatic OpenWrap SDK (not available here): settings of an ad request.
package com.pubmatic.sdk.openwrap.core;

public class POBRequest {

    private boolean testMode;
    private boolean bidSummary;
    private String adServerUrl;
    private boolean debugState;
    private int versionId;
    private int networkTimeout;

    public void enableTestMode(boolean enabled) {
        testMode = enabled;
    }

    public void enableBidSummary(boolean enabled) {
        bidSummary = enabled;
    }

    public void setAdServerUrl(String url) {
        adServerUrl = url;
    }

    public void enableDebugState(boolean enabled) {
        debugState = enabled;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public void setNetworkTimeout(int seconds) {
        networkTimeout = seconds;
    }
}
