// Stand-in for the StartApp SDK (not available here): what one ad request asks for.
package com.startapp.sdk.adsbase.model;

public class AdPreferences {

    private String adTag;

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getAdTag() {
        return adTag;
    }

    /** The stand-in plays no sound. */
    public void muteVideo() {
    }
}
