package com.talvirio.sdk.crazycache.entity;

import com.talvirio.sdk.entity.AdUnitEntity;
import java.util.ArrayList;
import java.util.List;

/**
 * One request pool (high or low): its ad units and its concurrency/cache-size tiers.
 */
public class SSPMediationAdRequestPoolEntity {

    private ArrayList<AdUnitEntity> adRequestSettings;
    /**
     * One tier is chosen by where the current load count falls between its requestCountMin and
     * requestCountMax. Either list is null when the config omits it.
     */
    private List<SSPMediationAdRequestPoolSettingEntity> adRequestPoolSettings;

    public ArrayList<AdUnitEntity> getAdRequestSettings() {
        return adRequestSettings;
    }

    public List<SSPMediationAdRequestPoolSettingEntity> getAdRequestPoolSettings() {
        return adRequestPoolSettings;
    }
}
