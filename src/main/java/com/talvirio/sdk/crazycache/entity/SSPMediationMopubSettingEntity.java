package com.talvirio.sdk.crazycache.entity;

/**
 * MoPub setting of a third-party mediation config: the unit id.
 */
public class SSPMediationMopubSettingEntity {

    /**
     * Null when the config carries no MoPub unit.
     */
    private String mopub;

    public String getMopub() {
        return mopub;
    }
}
