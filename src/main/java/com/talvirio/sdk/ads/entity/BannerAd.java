/*
 * Stores one loaded banner as plain mutable fields: its AdSize, a shown flag, whether third-party
 * auto-refresh is allowed, and the creative's bid id, image, tracker urls and landing url. Nothing
 * is validated or defaulted beyond Java's own defaults, so strings and lists start null and both
 * flags start false.
 */
package com.talvirio.sdk.ads.entity;

import com.talvirio.sdk.export.entity.AdSize;
import java.util.ArrayList;

/**
 * A banner ad; bidid, imgUrl, trackers and clickThrough come from an SSP banner reply.
 */
public class BannerAd extends NoxAd {

    private AdSize adSize;
    private boolean thirdAutoRefreshSupport;
    /**
     * Starts false and changes only through setShowed.
     */
    private boolean showed;
    private String bidid;
    private String imgUrl;
    /**
     * The tracker setters store the caller's ArrayList itself and the getters return that same
     * object, so adding to a returned list changes what this banner holds.
     */
    private ArrayList<String> imptrackers;
    private ArrayList<String> clickTrackings;
    private String clickThrough;

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public boolean isThirdAutoRefreshSupport() {
        return thirdAutoRefreshSupport;
    }

    public void setThirdAutoRefreshSupport(boolean thirdAutoRefreshSupport) {
        this.thirdAutoRefreshSupport = thirdAutoRefreshSupport;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public void setBidid(String bidid) {
        this.bidid = bidid;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public ArrayList<String> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(ArrayList<String> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public ArrayList<String> getClickTrackings() {
        return clickTrackings;
    }

    public void setClickTrackings(ArrayList<String> clickTrackings) {
        this.clickTrackings = clickTrackings;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }
}
