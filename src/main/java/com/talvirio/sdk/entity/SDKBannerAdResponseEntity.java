/*
 * Read-only reply holder with a nested creative; every field is read through a getter and none is
 * set here.
 */
package com.talvirio.sdk.entity;

import java.util.ArrayList;

/**
 * Reply of the SSP banner endpoint; no bannerAd means no fill.
 */
public class SDKBannerAdResponseEntity {

    /**
     * Integer, so a missing adType is null rather than 0.
     */
    private Integer adType;
    private String bidid;
    private String bidRequestId;
    private String impid;
    /**
     * A null bannerAd is the no-fill case, so check it before reading the creative.
     */
    private BannerAdEntity bannerAd;

    public Integer getAdType() {
        return adType;
    }

    public String getBidid() {
        return bidid;
    }

    public String getBidRequestId() {
        return bidRequestId;
    }

    public String getImpid() {
        return impid;
    }

    public BannerAdEntity getBannerAd() {
        return bannerAd;
    }

    /**
     * The banner creative: image, trackers and landing url.
     */
    public static class BannerAdEntity {

        private String imgUrl;
        /**
         * These lists start out null and stay null unless they are populated, so check them before
         * iterating.
         */
        private ArrayList<String> imptrackers;
        private ArrayList<String> clickTrackings;
        /**
         * Stored as a plain string with no check on its format.
         */
        private String clickThrough;

        public String getImgUrl() {
            return imgUrl;
        }

        public ArrayList<String> getImptrackers() {
            return imptrackers;
        }

        public ArrayList<String> getClickTrackings() {
            return clickTrackings;
        }

        public String getClickThrough() {
            return clickThrough;
        }
    }
}
