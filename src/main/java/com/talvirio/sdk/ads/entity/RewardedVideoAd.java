/*
 * Adds to the base ad one VideoAdEntity holding its media url and tracking lists.
 */
package com.talvirio.sdk.ads.entity;

/**
 * A rewarded video ad.
 */
public class RewardedVideoAd extends NoxAd {

    private VideoAdEntity entity;

    public VideoAdEntity getEntity() {
        return entity;
    }

    public void setEntity(VideoAdEntity entity) {
        this.entity = entity;
    }
}
