/*
 * Holder for one placement's config. Only placementId and adType have setters; every other field
 * is read-only here. It links both mediation configs and a flat unit list, so code handling a
 * placement reaches all of its units through this one object.
 */
package com.talvirio.sdk.entity;

import com.talvirio.sdk.crazycache.entity.SSPTelnonoMediationAdConfigEntity;
import com.talvirio.sdk.crazycache.entity.SSPThirdMediationAdConfigEntity;

import java.util.List;

/**
 * A placement's config as the SSP config endpoint (and assets/local_config.xml) sends it.
 */
public class PlacementEntity {

    private String placementId;
    /**
     * Integer rather than int, so an absent adType stays null, and unboxing it throws
     * NullPointerException.
     */
    private Integer adType;
    private String version;
    private String bidRequestId;
    private String configSessionId;
    private String bucketIds;
    /**
     * A plain int, so an absent value reads as 0.
     */
    private int fbLog;
    private int rewardAmount;
    /**
     * Integer, like adType: null when absent, so callers must check before unboxing.
     */
    private Integer bannerRefreshFrequency;
    private SSPTelnonoMediationAdConfigEntity telnonoMediationConfig;
    private SSPThirdMediationAdConfigEntity thirdMediationConfig;
    /**
     * This list is separate from the unit lists inside the two mediation configs; nothing here
     * keeps them in step.
     */
    private List<AdUnitEntity> adNetWorkUnits;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public String getVersion() {
        return version;
    }

    public String getBidRequestId() {
        return bidRequestId;
    }

    public String getConfigSessionId() {
        return configSessionId;
    }

    public String getBucketIds() {
        return bucketIds;
    }

    public int getFbLog() {
        return fbLog;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public Integer getBannerRefreshFrequency() {
        return bannerRefreshFrequency;
    }

    public SSPTelnonoMediationAdConfigEntity getTelnonoMediationConfig() {
        return telnonoMediationConfig;
    }

    public SSPThirdMediationAdConfigEntity getThirdMediationConfig() {
        return thirdMediationConfig;
    }

    public List<AdUnitEntity> getAdNetWorkUnits() {
        return adNetWorkUnits;
    }
}
