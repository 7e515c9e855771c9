// Stand-in for the PubMatic OpenWrap SDK (not available here): settings of one ad impression.
package com.pubmatic.sdk.openwrap.core;

public class POBImpression {

    private String pmZoneId;
    private String testCreativeId;

    public void setPMZoneId(String pmZoneId) {
        this.pmZoneId = pmZoneId;
    }

    public void setTestCreativeId(String testCreativeId) {
        this.testCreativeId = testCreativeId;
    }
}
