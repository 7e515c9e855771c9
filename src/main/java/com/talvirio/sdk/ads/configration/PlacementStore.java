/*
 * Lazily created singleton map from placement id to placement entity. Every store is also
 * forwarded to AdPlacementManager.
 */
package com.talvirio.sdk.ads.configration;

import com.talvirio.sdk.entity.PlacementEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlacementStore {

    private Map<String, PlacementEntity> placements = new HashMap<String, PlacementEntity>();

    private static PlacementStore instance;

    public PlacementStore() {
        new ArrayList<>();
    }

    /**
     * A second put for the same id replaces the stored entity and initializes AdPlacementManager
     * again with the new one.
     */
    public void putPlacement(String placementId, PlacementEntity placementEntity) {
        placements.put(placementId, placementEntity);
        AdPlacementManager.getInstance().initAdPlacementManager(placementId, placementEntity);
    }

    /**
     * Returns null unconditionally; getDefaultValue returns an empty string unconditionally.
     */
    public String getDefaultKey() {
        return null;
    }

    public String getDefaultValue() {
        return "";
    }

    public static PlacementStore getInstance() {
        if (instance == null) {
            instance = new PlacementStore();
        }

        return instance;
    }
}
