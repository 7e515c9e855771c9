/*
 * Read-only holder for a placement's third-party units and unit id setting, reached through
 * PlacementEntity.getThirdMediationConfig.
 */
package com.talvirio.sdk.crazycache.entity;

import com.talvirio.sdk.entity.AdUnitEntity;
import java.util.List;

/**
 * The third-party mediation part of a placement config.
 */
public class SSPThirdMediationAdConfigEntity {

    /**
     * Null until populated.
     */
    private List<AdUnitEntity> adRequestSettings;
    private SSPMediationMopubSettingEntity mopubSetting;

    public List<AdUnitEntity> getAdRequestSettings() {
        return adRequestSettings;
    }

    public SSPMediationMopubSettingEntity getMopubSetting() {
        return mopubSetting;
    }
}
