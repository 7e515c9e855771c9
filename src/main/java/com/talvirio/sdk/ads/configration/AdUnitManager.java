/*
 * Process-wide registry that loads ad-network adapters by reflection and caches them by name, and
 * caches the ad-unit list per placement. getAvailableAdapter finds an adapter in the cache or
 * creates it, then applies the current test mode to it on every call. getSupportAdUnit prefers
 * fresh placement data from AdPlacementManager and falls back to the last non-empty list it
 * stored. The availability checks only ask adapters already loaded into the cache.
 */
package com.talvirio.sdk.ads.configration;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdUnitManager {
    /**
     * Only non-null adapters returned by setupAdapter are added here. Because the cache is
     * searched first, a name is added at most once per successful load.
     */
    private List<AbstractAdapter> adapters = new ArrayList<>();
    /**
     * Placement id mapped to the last non-empty ad-unit list seen for it.
     */
    private Map<String, List<AdUnitEntity>> adNetworks = new HashMap<>();
    public static AdUnitManager instance;

    public static AdUnitManager getInstance() {
        if (instance == null) {
            instance = new AdUnitManager();
        }
        return instance;
    }

    /**
     * Compares names exactly and returns the first match; adapters with a null name never match.
     */
    private AbstractAdapter getExistAdapter(String adapterName) {
        if (adapters != null) {
            for (AbstractAdapter adapter : adapters) {
                if (adapter != null && adapter.getAdapterName() != null && adapter.getAdapterName().equals(adapterName)) {
                    return adapter;
                }
            }
        }
        return null;
    }

    /**
     * 获取对应的adapter 存储后面返回之前直接使用
     */
    public AbstractAdapter getAvailableAdapter(String adapterName) {
        AbstractAdapter abstractAdapter = getExistAdapter(adapterName);
        if (abstractAdapter == null) {
            try {
                // The class name is built from the adapter name, for example "Foo" gives
                // com.talvirio.sdk.ads.adapters.foo.FooAdapter; a null name throws inside the try
                // and yields null.
                Class companionClazz = Class.forName("com.talvirio.sdk.ads.adapters." + adapterName.toLowerCase() + "." + adapterName + "Adapter");
                // Any failure is caught below and printed, leaving the result null: a missing
                // class, a missing public setupAdapter(String) method, or an exception thrown by
                // that method.
                Method companionMethod = companionClazz.getMethod("setupAdapter", String.class);
                abstractAdapter = (AbstractAdapter) companionMethod.invoke(companionClazz, adapterName);
                if (abstractAdapter != null) {
                    adapters.add(abstractAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for cached adapters as well as new ones, so a change to the test-mode option
        // reaches the adapter on its next lookup.
        if (abstractAdapter != null) {
            // This throws ClassCastException if the default context is a BaseContext that is not a
            // MainContext.
            BaseContext baseContext = (MainContext) ContextProxy.getDefaultContext();
            if (baseContext != null) {
                abstractAdapter.setDebugMode(baseContext.getContext(), null, Telnono.getInstance().getTelnonoOptions().isTestMode());
            }
        }

        return abstractAdapter;
    }

    /**
     * With fresh data [a, b], the method returns [a, b] and caches it. If a later call gets an
     * empty list or no placement, it returns the cached [a, b]. Returns null when there is neither
     * fresh data nor a cache entry.
     */
    public List<AdUnitEntity> getSupportAdUnit(String placementId) {
        List<AdUnitEntity> result = null;
        PlacementEntity placementEntity = AdPlacementManager.getInstance().getPlacement(placementId);
        if (placementEntity != null) {
            List<AdUnitEntity> dataFromService = placementEntity.getAdNetWorkUnits();
            if (dataFromService != null && dataFromService.size() != 0) {
                //拿到了最新的配置项，直接替换缓存
                adNetworks.put(placementId, dataFromService);
                result = dataFromService;
            } else {
                if (adNetworks.containsKey(placementId)) {
                    //如果存在缓存
                    result = adNetworks.get(placementId);
                }
            }
        } else {
            if (adNetworks.containsKey(placementId)) {
                //如果存在缓存
                result = adNetworks.get(placementId);
            }
        }
        return result;
    }

    /**
     * Returns true as soon as any loaded adapter reports an interstitial for this placement and
     * account. Returns false when no adapter is loaded.
     */
    public boolean isInterstitialAvailable(String placementId, String accountId) {
        boolean result = false;
        if (adapters != null) {
            for (AbstractAdapter adapter : adapters) {
                boolean available = adapter.isAdapterInterstitialAvailable(placementId,accountId);
                if (available) {
                    return true;
                }
            }
        }
        return result;
    }

    public boolean isRewardedVideoAvailable(String placementId, String accountId) {
        boolean result = false;
        if (adapters != null) {
            for (AbstractAdapter adapter : adapters) {
                boolean available = adapter.isAdapterRewardedVideoAvailable(placementId,accountId);
                if (available) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Returns true unconditionally and does not look at adapters.
     */
    public boolean isBannerAvailable() {
        return true;
    }
}
