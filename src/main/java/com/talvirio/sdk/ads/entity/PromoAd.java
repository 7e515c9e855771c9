/*
 * Standalone record of a self-rendered promo ad. It does not extend NoxAd, so it keeps its own
 * adId and placementId and has no pricing, listener or clone. Fields are plain and unvalidated:
 * the strings and the tracker list start null and the two success flags start false.
 */
package com.talvirio.sdk.ads.entity;

import java.util.List;

/**
 * A promo (VAST video) ad the app renders itself: the video url and its cached file, the click-through link
 * and the impression trackers.
 */
public class PromoAd {

    private String adId;
    private String placementId;
    private String adName;
    private String adPackageName;
    private String adSourceType;
    private String adSourceUrl;
    /**
     * Holds the cached local path beside the remote adSourceUrl. Both are stored as given, and
     * neither is checked against the other or against the cacheSuccess flag.
     */
    private String adSourceCachePath;
    private boolean cacheSuccess;
    private boolean loadSuccess;
    private String clickTrackLink;
    /**
     * A single impression link, stored apart from the impressionTracks list; setting one does not
     * touch the other.
     */
    private String impressionTrackLink;
    /**
     * The setter keeps the caller's List reference and the getter returns it, so changes made
     * through either are shared.
     */
    private List<String> impressionTracks;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdPackageName(String adPackageName) {
        this.adPackageName = adPackageName;
    }

    public void setAdSourceType(String adSourceType) {
        this.adSourceType = adSourceType;
    }

    public String getAdSourceUrl() {
        return adSourceUrl;
    }

    public void setAdSourceUrl(String adSourceUrl) {
        this.adSourceUrl = adSourceUrl;
    }

    public String getAdSourceCachePath() {
        return adSourceCachePath;
    }

    public void setAdSourceCachePath(String adSourceCachePath) {
        this.adSourceCachePath = adSourceCachePath;
    }

    public void setCacheSuccess(boolean cacheSuccess) {
        this.cacheSuccess = cacheSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public String getClickTrackLink() {
        return clickTrackLink;
    }

    public void setClickTrackLink(String clickTrackLink) {
        this.clickTrackLink = clickTrackLink;
    }

    public void setImpressionTrackLink(String impressionTrackLink) {
        this.impressionTrackLink = impressionTrackLink;
    }

    public List<String> getImpressionTracks() {
        return impressionTracks;
    }

    public void setImpressionTracks(List<String> impressionTracks) {
        this.impressionTracks = impressionTracks;
    }
}
