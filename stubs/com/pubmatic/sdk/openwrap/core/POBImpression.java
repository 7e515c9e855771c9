// Stand-in for the PubMatic OpenWrap SDK (not available here): settings of one ad impression (they
// change nothing in the stand-in).
package com.pubmatic.sdk.openwrap.core;

public class POBImpression {

    public void setPMZoneId(String pmZoneId) {
    }

    public void setTestCreativeId(String testCreativeId) {
    }
}
