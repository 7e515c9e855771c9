package com.talvirio.sdk.crazycache.config;

import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;

/**
 * Read access to the fetch request (size, type) saved for a placement; CacheConfigManager keeps it.
 */
public class ConfigRequestTempCache {

    private static final ConfigRequestTempCache instance = new ConfigRequestTempCache();

    public static ConfigRequestTempCache getInstance() {
        return instance;
    }

    /**
     * May return null; callers check for it, as updateConfig does.
     */
    public ConfigRequestTempEntity getTempEntity(String placementId) {
        return CacheConfigManager.getInstance().getTempConfig(placementId);
    }
}
