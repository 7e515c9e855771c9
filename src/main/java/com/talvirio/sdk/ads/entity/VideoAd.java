package com.talvirio.sdk.ads.entity;

/**
 * A video ad (ad type 1).
 */
public class VideoAd extends NoxAd {

    /**
     * No setter exists here, so getEntity returns null by default.
     */
    private VideoAdEntity entity;

    public VideoAdEntity getEntity() {
        return entity;
    }
}
