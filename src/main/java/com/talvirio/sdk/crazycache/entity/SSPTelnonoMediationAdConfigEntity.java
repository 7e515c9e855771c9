/*
 * Read-only holder: every field has a getter and none has a setter, so its values are whatever
 * populated the fields.
 */
package com.talvirio.sdk.crazycache.entity;

import java.util.List;

/**
 * The Telnono (waterfall) mediation part of a placement config; intervals are in seconds.
 */
public class SSPTelnonoMediationAdConfigEntity {

    private String policyCode;
    private int maxConcurrent;
    private int requestInterval;
    /**
     * retryTime is an Integer, unlike the int fields around it, so a missing retry count reads as
     * null and unboxing it into an int throws NullPointerException.
     */
    private Integer retryTime;
    private int retryInterval;
    private List<ClickLimitEntity> clickLimit;
    /**
     * The two pools share one type, and each holds its own units and tiers.
     */
    private SSPMediationAdRequestPoolEntity highRequestPool;
    private SSPMediationAdRequestPoolEntity lowRequestPool;

    public String getPolicyCode() {
        return policyCode;
    }

    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    public int getRequestInterval() {
        return requestInterval;
    }

    public Integer getRetryTime() {
        return retryTime;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public List<ClickLimitEntity> getClickLimit() {
        return clickLimit;
    }

    public SSPMediationAdRequestPoolEntity getHighRequestPool() {
        return highRequestPool;
    }

    public SSPMediationAdRequestPoolEntity getLowRequestPool() {
        return lowRequestPool;
    }
}
