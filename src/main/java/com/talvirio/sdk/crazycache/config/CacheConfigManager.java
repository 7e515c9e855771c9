/*
 * Keeps per-placement ad mediation config in memory and answers the cache layer's questions about
 * it. requestConfig fetches config through the MainContext's request context, retries failures on
 * the main looper with a growing delay, and reloads the click limit on success. savePlacement then
 * splits each placement into a Telnono config with high and low request pools, or a third-party
 * config. It also records policy codes and source names. Pool getters hand out the stored ad
 * units, stamped with source ids and options. Load counters per pool pick which tier of pool
 * settings sets concurrency and cache size.
 */
package com.talvirio.sdk.crazycache.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.entity.ClickLimitEntity;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.crazycache.entity.SSPMediationAdRequestPoolEntity;
import com.talvirio.sdk.crazycache.entity.SSPMediationAdRequestPoolSettingEntity;
import com.talvirio.sdk.crazycache.entity.SSPMediationMopubSettingEntity;
import com.talvirio.sdk.crazycache.entity.SSPTelnonoMediationAdConfigEntity;
import com.talvirio.sdk.crazycache.entity.SSPThirdMediationAdConfigEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKCheckListEntity;
import com.talvirio.sdk.config.AdConfigLoader;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used through getInstance, but the constructor is public, so other instances can exist. Their
 * maps are their own, but policyCodes and the Firebase-log flags are static and shared by all
 * instances.
 */
public class CacheConfigManager {

    /**
     * Created lazily by getInstance with no locking.
     */
    private static CacheConfigManager instance;

    /**
     * Static, unlike the other maps, so policy codes outlive any one instance.
     */
    private static Map<String, String> policyCodes = new HashMap<>();

    /**
     * Every map below is keyed by placement id. placementTimes only records the time of each save.
     */
    private Map<String, PlacementEntity> placements = new HashMap<>();
    private Map<String, Long> placementTimes = new HashMap<>();

    /**
     * Marks a placement whose config request is in flight, so requestConfig rejects overlapping
     * calls.
     */
    private Map<String, Boolean> updatingFlags = new HashMap<>();

    private Map<String, ConfigRequestTempEntity> tempConfigs = new HashMap<>();

    /**
     * Start time of the latest requestConfig per placement, used to log the gap since the previous
     * request.
     */
    private Map<String, Long> lastRequestTimes = new HashMap<>();
    /**
     * Bound to the main looper, so scheduled retries run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last retry delay in seconds, not a count of attempts.
     */
    private Map<String, Integer> retryCounts = new HashMap<>();

    /**
     * sourceNames is filled for non-preload saves and thirdSourceNames for preload saves.
     */
    private Map<String, String> sourceNames = new HashMap<>();
    private Map<String, String> thirdSourceNames = new HashMap<>();

    /**
     * One limit shared by all placements; loadClickLimit overwrites it for whichever placement
     * last loaded config.
     */
    private int clickLimit = 0;
    private List<String> networkNames;

    private Map<String, SSPTelnonoMediationAdConfigEntity> telnonoConfigs = new HashMap<>();
    private Map<String, SSPThirdMediationAdConfigEntity> thirdConfigs = new HashMap<>();

    /**
     * Pool lists as stored from the config; the getters below hand these same lists' entities out.
     */
    private Map<String, List<AdUnitEntity>> highPoolUnits = new HashMap<>();
    private Map<String, List<AdUnitEntity>> lowPoolUnits = new HashMap<>();

    /**
     * Load counters per pool. An absent entry reads as 1 in the getters and in the increase and
     * decrease methods.
     */
    private Map<String, Integer> highPoolCounts = new HashMap<>();
    private Map<String, Integer> lowPoolCounts = new HashMap<>();

    /**
     * Static cache for isFbLogEnabled; once fbLogChecked is set, fbLogFlag never changes for the
     * process.
     */
    private static boolean fbLogFlag = false;
    private static boolean fbLogChecked = false;

    public CacheConfigManager() {
    }

    public static CacheConfigManager getInstance() {

        if (instance == null) {
            instance = new CacheConfigManager();
        }

        return instance;
    }

    /**
     * An absent or null entry means not updating.
     */
    private boolean isUpdating(String placementId) {
        if (updatingFlags.containsKey(placementId)) {
            Boolean flag = updatingFlags.get(placementId);
            if (flag != null) {
                return flag.booleanValue();
            }
        }
        return false;
    }

    private void setUpdating(String placementId, boolean updating) {
        updatingFlags.put(placementId, updating);
    }

    /**
     * Returns null when the placement has no Telnono config. The getters below treat that as "use
     * defaults".
     */
    private SSPTelnonoMediationAdConfigEntity getTelnonoConfig(String placementId) {

        SSPTelnonoMediationAdConfigEntity config = null;

        if (telnonoConfigs.containsKey(placementId)) {
            return telnonoConfigs.get(placementId);
        }

        return config;
    }

    private SSPThirdMediationAdConfigEntity getThirdConfig(String placementId) {
        SSPThirdMediationAdConfigEntity config = null;

        if (thirdConfigs.containsKey(placementId)) {
            return thirdConfigs.get(placementId);
        }

        return config;
    }

    private void setPolicyCode(String placementId, String policyCode) {
        policyCodes.put(placementId, policyCode);
    }

    /**
     * Never returns null: an absent key or a stored null both give "".
     */
    public String getPolicyCode(String placementId) {
        String policyCode = "";

        if (policyCodes.containsKey(placementId)) {
            policyCode = policyCodes.get(placementId);
        }

        if (policyCode == null) {
            policyCode = "";
        }

        return policyCode;
    }

    /**
     * The config holds no second policy code, so this is always "".
     */
    public String getSecondaryPolicyCode(String placementId) {
        return "";
    }

    /**
     * The version of the placement's cache config: the placement's own version when it has one,
     * "2.0.0" for a placement saved with Telnono mediation config, otherwise null.
     */
    public String getPlacementVersion(String placementId) {
        PlacementEntity placement = getPlacement(placementId);
        if (placement != null && !TextUtils.isEmpty(placement.getVersion())) {
            return placement.getVersion();
        }
        return getTelnonoConfig(placementId) != null ? "2.0.0" : null;
    }

    /**
     * True when the placement was saved with Telnono mediation config, the only config the cache
     * serves.
     */
    public boolean isCacheEnabled(String placementId) {
        return getTelnonoConfig(placementId) != null;
    }

    /**
     * containsKey is used, so a key already mapped to null also counts as present and is left
     * alone.
     */
    public void putPolicyCodeIfAbsent(String placementId, String policyCode) {
        if (!policyCodes.containsKey(placementId)) {
            policyCodes.put(placementId, policyCode);
        }
    }

    public void setTempConfig(String placementId, ConfigRequestTempEntity tempEntity) {
        tempConfigs.put(placementId, tempEntity);
    }

    public ConfigRequestTempEntity getTempConfig(String placementId) {

        if (tempConfigs.containsKey(placementId)) {
            return tempConfigs.get(placementId);
        }

        return null;
    }

    /**
     * Resets only an existing entry, to 1, so the next failure waits 1 * 2 = 2 seconds. With no
     * entry the next delay is 2 as well.
     */
    private void resetRetryCount(String placementId) {
        if (retryCounts.containsKey(placementId)) {
            retryCounts.put(placementId, 1);
        }
    }

    // Delay in seconds doubles with each consecutive failure
    private void scheduleRetry(String placementId, ConfigUpdateListener updateListener) {

        // Trace: first failure has no entry, so 2 s is stored. The next failures give 2*2 = 4 s,
        // then 8 s, then 16 s.
        int delay = 2;
        if (retryCounts.containsKey(placementId)) {
            Integer retryCount = retryCounts.get(placementId);
            if (retryCount == null) {
                retryCount = 2;
            }

            delay = retryCount * 2;
        }

        // The delay itself is stored and becomes the base for the next doubling.
        retryCounts.put(placementId, delay);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // The caller's listener is not told of the failure here. It is passed on to the retried
        // request, which calls it on a later success.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestConfig(placementId, updateListener);
            }
        }, delay * 1000);
    }

    /**
     * A pool missing from the new config, or one with null settings, leaves any list stored
     * earlier for that pool in place.
     */
    private void storeRequestPools(String placementId,
                                   SSPTelnonoMediationAdConfigEntity telnonoMediationAdConfig) {
        storeHighRequestPool(placementId, telnonoMediationAdConfig);
        storeLowRequestPool(placementId, telnonoMediationAdConfig);
    }

    private void storeHighRequestPool(String placementId,
                                      SSPTelnonoMediationAdConfigEntity telnonoMediationAdConfig) {
        SSPMediationAdRequestPoolEntity highRequestPool =
                telnonoMediationAdConfig.getHighRequestPool();

        if (highRequestPool != null) {
            ArrayList<AdUnitEntity> adRequestSettings =
                    highRequestPool.getAdRequestSettings();
            if (adRequestSettings != null) {
                highPoolUnits.put(placementId, adRequestSettings);
            }
        }
    }

    private void storeLowRequestPool(String placementId,
                                     SSPTelnonoMediationAdConfigEntity telnonoMediationAdConfig) {
        SSPMediationAdRequestPoolEntity lowRequestPool =
                telnonoMediationAdConfig.getLowRequestPool();

        if (lowRequestPool != null) {
            ArrayList<AdUnitEntity> adRequestSettings =
                    lowRequestPool.getAdRequestSettings();
            if (adRequestSettings != null) {
                lowPoolUnits.put(placementId, adRequestSettings);
            }
        }
    }

    /**
     * Config is applied before the placement is stored, so lookups made through getPlacement see
     * the new entity only once its config maps are updated.
     */
    public void savePlacement(String placementId, PlacementEntity placement, boolean isPreload) {

        applyPlacementConfig(placementId, placement, isPreload);

        placements.put(placementId, placement);

        long updateTime = System.currentTimeMillis();
        placementTimes.put(placementId, updateTime);
    }

    /**
     * If the placement has neither config, no map is changed and any earlier configs for the
     * placement stay.
     */
    private void applyPlacementConfig(String placementId, PlacementEntity placement, boolean isPreload) {
        String sourceName = "";

        SSPTelnonoMediationAdConfigEntity telnonoMediationConfig =
                placement.getTelnonoMediationConfig();
        // Telnono config takes precedence. The third-party config is read only when it is absent.
        if (telnonoMediationConfig != null) {
            // The policy code is only taken from Telnono config. A third-party save keeps whatever
            // code was stored before.
            setPolicyCode(placementId, telnonoMediationConfig.getPolicyCode());
            telnonoConfigs.put(placementId, telnonoMediationConfig);
            storeRequestPools(placementId, telnonoMediationConfig);
            sourceName = "Telnono";
        } else {
            SSPThirdMediationAdConfigEntity thirdMediationConfig =
                    placement.getThirdMediationConfig();
            if (thirdMediationConfig != null) {
                List<AdUnitEntity> thirdUnits = thirdMediationConfig.getAdRequestSettings();
                if (thirdUnits != null && thirdUnits.size() > 0) {
                    AdUnitEntity firstThirdUnit = thirdUnits.get(0);
                    if (firstThirdUnit != null) {
                        sourceName = firstThirdUnit.getAdSource();
                    }
                }
                // Switching to third-party config drops the Telnono config and both pools, so
                // isCacheEnabled turns false. The Telnono branch does not remove an older
                // third-party config, so getThirdAdUnit can still find it.
                thirdConfigs.put(placementId, thirdMediationConfig);
                telnonoConfigs.remove(placementId);
                highPoolUnits.remove(placementId);
                lowPoolUnits.remove(placementId);
            }
        }

        // A Telnono save always yields "Telnono". A third-party save yields the first unit's ad
        // source, and is skipped when that is empty or missing.
        if (TextUtils.isEmpty(sourceName)) {
            return;
        }

        if (isPreload) {
            thirdSourceNames.put(placementId, sourceName);
        } else {
            sourceNames.put(placementId, sourceName);
        }
    }

    public boolean hasPlacement(String placementId) {
        PlacementEntity placement = getPlacement(placementId);
        return placement != null;
    }

    /**
     * An empty or null id gives null without touching the map.
     */
    public PlacementEntity getPlacement(String placementId) {

        if (TextUtils.isEmpty(placementId)) {
            return null;
        }

        PlacementEntity placement = null;

        if (placements.containsKey(placementId)) {
            placement = placements.get(placementId);
        }

        return placement;
    }

    /**
     * Reads the pools through the singleton, not this instance. The units come back as the stored
     * objects, not copies, so the flags land on the stored entities. Sort positions count only
     * non-null units: a high pool [A, null, B] gives A 0 and B 1.
     */
    public void refreshPoolFlags(String placementId) {
        List<AdUnitEntity> highCacheAdUnits =
                CacheConfigManager.getInstance().getHighPoolUnitsForCache(placementId);
        if (highCacheAdUnits != null && highCacheAdUnits.size() != 0) {
            for (int sortPosition = 0; sortPosition < highCacheAdUnits.size(); ++sortPosition) {
                AdUnitEntity adUnit = highCacheAdUnits.get(sortPosition);
                if (adUnit == null) {
                    continue;
                }
                // The cache pool flag is 1 for the high pool and 0 for the low pool below.
                adUnit.setCachePoolFlag(1);
                adUnit.setSortPosition(sortPosition);
                adUnit.setType(adUnit.getAdUnitType());
            }
        }

        // The low pool is handled even when the high pool is empty.
        List<AdUnitEntity> lowCacheAdUnits =
                CacheConfigManager.getInstance().getLowPoolUnitsForCache(placementId);
        if (lowCacheAdUnits == null || lowCacheAdUnits.size() == 0) {
            return;
        }

        for (int sortPosition = 0; sortPosition < lowCacheAdUnits.size(); ++sortPosition) {
            AdUnitEntity adUnit = lowCacheAdUnits.get(sortPosition);
            if (adUnit == null) {
                continue;
            }
            adUnit.setCachePoolFlag(0);
            adUnit.setSortPosition(sortPosition);
            adUnit.setType(adUnit.getAdUnitType());
        }
    }

    /**
     * Every call either fails at once or starts exactly one request through the MainContext's
     * request context. Failures are then retried through scheduleRetry until one succeeds.
     */
    public void requestConfig(final String placementId, final ConfigUpdateListener updateListener) {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null) {
            if (updateListener != null) {
                updateListener.onUpdateFailed();
            }
            return;
        }

        // A second call while a request is in flight fails at once and schedules no retry.
        if (isUpdating(placementId)) {
            if (updateListener != null) {
                updateListener.onUpdateFailed();
            }
            return;
        }

        setUpdating(placementId, true);

        final long startTime = System.currentTimeMillis();
        // Stays 0 on a placement's first request. Otherwise it is the milliseconds since the
        // previous request started.
        long lastUpdateInterval = 0;
        if (lastRequestTimes.containsKey(placementId)) {
            lastUpdateInterval = startTime -
                    lastRequestTimes.get(placementId).longValue();
        }

        lastRequestTimes.put(placementId, System.currentTimeMillis());

        // The status argument is -1 for the start of a request, 0 for a failure and 1 for a
        // success. The duration argument is -1 until the request ends.
        FirebaseLog.getInstance().trackSDKConfigRequest(placementId, -1,
                0L, -1L);

        final long finalLastUpdateInterval = lastUpdateInterval;
        mainContext.getConfigRequestContext().updateConfig(placementId,
                new ConfigUpdateListener() {
                    @Override
                    public void onUpdateFailed() {
                        // The flag is cleared before the retry is scheduled, or the retried
                        // requestConfig would be rejected as still updating.
                        setUpdating(placementId, false);

                        long time = System.currentTimeMillis() - startTime;

                        FirebaseLog.getInstance().trackSDKConfigRequest(placementId,
                                0, finalLastUpdateInterval, time);

                        scheduleRetry(placementId, updateListener);
                    }

                    @Override
                    public void onUpdateSuccess() {
                        // Success resets the backoff, so a later failure starts again at 2
                        // seconds.
                        resetRetryCount(placementId);
                        setUpdating(placementId, false);

                        long time = System.currentTimeMillis() - startTime;
                        FirebaseLog.getInstance().trackSDKConfigRequest(placementId,
                                1, finalLastUpdateInterval, time);

                        // Reloaded on every success, so the shared click limit follows the
                        // placement that loaded most recently.
                        loadClickLimit(placementId);

                        if (updateListener != null) {
                            updateListener.onUpdateSuccess();
                        }
                    }
                });
    }

    /**
     * Returns one entry per package name with its installed state. The list is empty when neither
     * source has names.
     */
    public ArrayList<SDKCheckListEntity> checkInstalledApps(Context context) {
        ArrayList<SDKCheckListEntity> checkList = new ArrayList<>();

        ArrayList<String> pkgNames = AdConfigLoader.getInstance().getRTACheckPkgs();

        // The remote-config list is only a fallback when AdConfigLoader gives null or empty.
        if (pkgNames == null || pkgNames.size() == 0) {
            RCConfigManager rcConfigManager = RCConfigManager.getInstance();
            pkgNames = rcConfigManager.getRTACheckPkgs();
        }

        if (pkgNames != null && pkgNames.size() > 0) {

            for (String name : pkgNames) {
                SDKCheckListEntity entity = new SDKCheckListEntity();

                boolean isInstalled = AppUtils.isPackageInstalled(context, name);

                entity.setName(name);
                entity.setState(isInstalled);

                checkList.add(entity);
            }

        }

        return checkList;
    }

    /**
     * Reads the flag from one stored placement, which one depending on HashMap order. It returns
     * false without caching until at least one placement is stored.
     */
    public boolean isFbLogEnabled() {
        if (fbLogChecked) {
            return fbLogFlag;
        } else {
            try {
                if (placements != null && placements.size() > 0) {
                    PlacementEntity placementEntity =
                            placements.values().iterator().next();
                    fbLogChecked = true;
                    fbLogFlag = (placementEntity.getFbLog() == 1);

                    return fbLogFlag;
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Builds the list once and returns the same mutable list on every call.
     */
    public List<String> getNetworkNames() {
        if (networkNames == null) {
            networkNames = new ArrayList<>();
            networkNames.add("AdMob");
            networkNames.add("Facebook");
            networkNames.add("GoogleDFP");
        }

        return networkNames;
    }

    /**
     * Null when the placement has no entry from a non-preload save.
     */
    public String getSourceName(String placementId) {
        if (sourceNames.get(placementId) != null) {
            return sourceNames.get(placementId);
        }
        return null;
    }

    /**
     * Gives "default" only when the key is absent. Both this and the preload variant below can
     * only hold non-empty names.
     */
    public String getSourceNameOrDefault(String placementId) {
        if (sourceNames.containsKey(placementId)) {
            return sourceNames.get(placementId);
        } else {
            return "default";
        }
    }

    public String getThirdSourceOrDefault(String placementId) {
        if (thirdSourceNames.containsKey(placementId)) {
            return thirdSourceNames.get(placementId);
        } else {
            return "default";
        }
    }

    /**
     * Returns a new list holding the stored entities themselves, with null units skipped. Setting
     * sourceId here changes the stored units too.
     */
    public List<AdUnitEntity> getHighPoolUnitsForCache(String placementId) {

        List<AdUnitEntity> cacheAdUnits = new ArrayList<>();
        List<AdUnitEntity> adUnits = getHighPoolUnits(placementId);

        if (adUnits != null && adUnits.size() > 0) {
            for (int i = 0; i < adUnits.size(); i++) {
                AdUnitEntity adUnit = adUnits.get(i);
                if (adUnit != null) {
                    adUnit.setSourceId(adUnit.getAdUnitId());

                    cacheAdUnits.add(adUnit);
                }
            }
        }

        return cacheAdUnits;
    }

    public List<AdUnitEntity> getLowPoolUnitsForCache(String placementId) {
        List<AdUnitEntity> cacheAdUnits = new ArrayList<>();
        List<AdUnitEntity> adUnits = getLowPoolUnits(placementId);

        if (adUnits != null && adUnits.size() > 0) {
            for (int i = 0; i < adUnits.size(); i++) {
                AdUnitEntity adUnit = adUnits.get(i);
                if (adUnit != null) {
                    adUnit.setSourceId(adUnit.getAdUnitId());

                    cacheAdUnits.add(adUnit);
                }
            }
        }

        return cacheAdUnits;
    }

    public List<AdUnitEntity> getHighPoolUnits(String placementId) {

        List<AdUnitEntity> adUnits = null;

        if (highPoolUnits.containsKey(placementId)) {
            adUnits = highPoolUnits.get(placementId);
        }

        return adUnits;
    }

    /**
     * Stamps each stored unit with its source id, loop time and the current banner auto-refresh
     * options before calling clone(). The stored entities are updated as well as the returned
     * list.
     */
    public List<AdUnitEntity> getHighPoolUnitsCopy(String placementId) {
        List<AdUnitEntity> adUnits = getHighPoolUnits(placementId);
        List<AdUnitEntity> cloneList = new ArrayList<>();

        if (adUnits != null && adUnits.size() > 0) {
            for (int i = 0; i < adUnits.size(); i++) {
                AdUnitEntity adUnit = adUnits.get(i);
                if (adUnit != null) {
                    adUnit.setSourceId(adUnit.getAdUnitId());
                    adUnit.setTotalLoopTime(adUnit.getLoopTime());
                    adUnit.setBannerAutoRefreshSupport(
                            Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh());
                    adUnit.setThirdBannerAutoRefreshSupport(
                            Telnono.getInstance().getTelnonoOptions().isThirdBannerAutoRefresh());

                    cloneList.add((AdUnitEntity) adUnit.clone());
                }
            }
        }

        return cloneList;
    }

    public List<AdUnitEntity> getLowPoolUnitsCopy(String placementId) {
        List<AdUnitEntity> adUnits = getLowPoolUnits(placementId);
        List<AdUnitEntity> cloneList = new ArrayList<>();

        if (adUnits != null && adUnits.size() > 0) {
            for (int i = 0; i < adUnits.size(); i++) {
                AdUnitEntity adUnit = adUnits.get(i);
                if (adUnit != null) {
                    adUnit.setSourceId(adUnit.getAdUnitId());
                    adUnit.setTotalLoopTime(adUnit.getLoopTime());
                    adUnit.setBannerAutoRefreshSupport(
                            Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh());
                    adUnit.setThirdBannerAutoRefreshSupport(
                            Telnono.getInstance().getTelnonoOptions().isThirdBannerAutoRefresh());

                    cloneList.add((AdUnitEntity) adUnit.clone());
                }
            }
        }

        return cloneList;
    }

    public List<AdUnitEntity> getLowPoolUnits(String placementId) {
        List<AdUnitEntity> adUnits = null;

        if (lowPoolUnits.containsKey(placementId)) {
            adUnits = lowPoolUnits.get(placementId);
        }

        return adUnits;
    }

    /**
     * Picks the first setting in list order whose inclusive [min, max] range holds the pool's load
     * count. If none matches, the last setting is used. Example: settings {1..2: 3} and {3..5: 2}
     * give 3 for count 2, 2 for count 4, and 2 (the last) for count 9. Without config, pool or
     * settings the result is 0.
     */
    public int getHighConcurrent(String placementId) {
        int concurrent = 0;
        SSPTelnonoMediationAdConfigEntity telnonoConfig = getTelnonoConfig(placementId);
        if (telnonoConfig == null) {
            return concurrent;
        }

        SSPMediationAdRequestPoolEntity highRequestPoolEntity =
                telnonoConfig.getHighRequestPool();
        if (highRequestPoolEntity == null) {
            return concurrent;
        }

        List<SSPMediationAdRequestPoolSettingEntity> highPoolSettings =
                highRequestPoolEntity.getAdRequestPoolSettings();
        if (highPoolSettings == null || highPoolSettings.size() <= 0) {
            return concurrent;
        }

        int len = highPoolSettings.size();
        for (int i = 0; i < len; i++) {
            SSPMediationAdRequestPoolSettingEntity highPoolSetting = highPoolSettings.get(i);
            int min = highPoolSetting.getRequestCountMin();
            int max = highPoolSetting.getRequestCountMax();

            int currentHighLoadCount = getHighLoadCount(placementId);
            if ((currentHighLoadCount >= min && currentHighLoadCount <= max) ||
                    len - 1 == i) {
                concurrent = highPoolSetting.getConcurrentNum();
                break;
            }
        }

        return concurrent;
    }

    /**
     * Same tier choice as getHighConcurrent, but it returns the setting's cache size and defaults
     * to 1 instead of 0.
     */
    public int getHighCacheSize(String placementId) {
        int cacheSize = 1;
        SSPTelnonoMediationAdConfigEntity telnonoConfig = getTelnonoConfig(placementId);
        if (telnonoConfig == null) {
            return cacheSize;
        }

        SSPMediationAdRequestPoolEntity highRequestPoolEntity =
                telnonoConfig.getHighRequestPool();
        if (highRequestPoolEntity == null) {
            return cacheSize;
        }

        List<SSPMediationAdRequestPoolSettingEntity> highPoolSettings =
                highRequestPoolEntity.getAdRequestPoolSettings();
        if (highPoolSettings == null || highPoolSettings.size() <= 0) {
            return cacheSize;
        }

        int len = highPoolSettings.size();
        for (int i = 0; i < len; i++) {
            SSPMediationAdRequestPoolSettingEntity highPoolSetting = highPoolSettings.get(i);
            int min = highPoolSetting.getRequestCountMin();
            int max = highPoolSetting.getRequestCountMax();

            int currentHighLoadCount = getHighLoadCount(placementId);
            if ((currentHighLoadCount >= min && currentHighLoadCount <= max) ||
                    len - 1 == i) {
                cacheSize = highPoolSetting.getCacheSize();
                break;
            }
        }

        return cacheSize;
    }

    /**
     * Low-pool twin of getHighConcurrent, choosing the tier by getLowLoadCount.
     */
    public int getLowConcurrent(String placementId) {
        int concurrent = 0;
        SSPTelnonoMediationAdConfigEntity telnonoConfig = getTelnonoConfig(placementId);
        if (telnonoConfig == null) {
            return concurrent;
        }

        SSPMediationAdRequestPoolEntity lowRequestPoolEntity =
                telnonoConfig.getLowRequestPool();
        if (lowRequestPoolEntity == null) {
            return concurrent;
        }

        List<SSPMediationAdRequestPoolSettingEntity> lowPoolSettings =
                lowRequestPoolEntity.getAdRequestPoolSettings();
        if (lowPoolSettings == null || lowPoolSettings.size() <= 0) {
            return concurrent;
        }

        int len = lowPoolSettings.size();
        for (int i = 0; i < len; i++) {
            SSPMediationAdRequestPoolSettingEntity lowPoolSetting = lowPoolSettings.get(i);
            int min = lowPoolSetting.getRequestCountMin();
            int max = lowPoolSetting.getRequestCountMax();

            int currentLowLoadCount = getLowLoadCount(placementId);
            if ((currentLowLoadCount >= min && currentLowLoadCount <= max) ||
                    len - 1 == i) {
                concurrent = lowPoolSetting.getConcurrentNum();
                break;
            }
        }

        return concurrent;
    }

    /**
     * Low-pool twin of getHighCacheSize, with the same default of 1.
     */
    public int getLowCacheSize(String placementId) {
        int cacheSize = 1;
        SSPTelnonoMediationAdConfigEntity telnonoConfig = getTelnonoConfig(placementId);
        if (telnonoConfig == null) {
            return cacheSize;
        }

        SSPMediationAdRequestPoolEntity lowRequestPoolEntity =
                telnonoConfig.getLowRequestPool();
        if (lowRequestPoolEntity == null) {
            return cacheSize;
        }

        List<SSPMediationAdRequestPoolSettingEntity> lowPoolSettings =
                lowRequestPoolEntity.getAdRequestPoolSettings();
        if (lowPoolSettings == null || lowPoolSettings.size() <= 0) {
            return cacheSize;
        }

        int len = lowPoolSettings.size();
        for (int i = 0; i < len; i++) {
            SSPMediationAdRequestPoolSettingEntity lowPoolSetting = lowPoolSettings.get(i);
            int min = lowPoolSetting.getRequestCountMin();
            int max = lowPoolSetting.getRequestCountMax();

            int currentLowLoadCount = getLowLoadCount(placementId);
            if ((currentLowLoadCount >= min && currentLowLoadCount <= max) ||
                    len - 1 == i) {
                cacheSize = lowPoolSetting.getCacheSize();
                break;
            }
        }

        return cacheSize;
    }

    /**
     * An unseen placement reads as 1, so it falls in any tier whose range includes 1.
     */
    public int getHighLoadCount(String placementId) {
        int loadCount = 1;
        if (highPoolCounts.containsKey(placementId)) {
            Integer count = highPoolCounts.get(placementId);
            if (count != null) {
                loadCount = count.intValue();
            }
        }

        return loadCount;
    }

    public int getLowLoadCount(String placementId) {
        int loadCount = 1;
        if (lowPoolCounts.containsKey(placementId)) {
            Integer count = lowPoolCounts.get(placementId);
            if (count != null) {
                loadCount = count.intValue();
            }
        }

        return loadCount;
    }

    /**
     * Starting from 2 makes an unseen placement go to 1, matching the 1 that getHighLoadCount
     * reports. Nothing stops repeated decreases from reaching 0 or going negative.
     */
    public void decreaseHighCount(String placementId) {
        Integer loadCount = 2;

        if (highPoolCounts.containsKey(placementId)) {
            Integer count = highPoolCounts.get(placementId);
            if (count != null) {
                loadCount = count.intValue();
            }
        }

        highPoolCounts.put(placementId, loadCount - 1);
    }

    /**
     * An unseen placement goes from 0 to 1. Trace: increase gives 1, increase gives 2, decrease
     * gives 1.
     */
    public void increaseHighCount(String placementId) {
        Integer loadCount = 0;

        if (highPoolCounts.containsKey(placementId)) {
            Integer count = highPoolCounts.get(placementId);
            if (count != null) {
                loadCount = count.intValue();
            }
        }

        highPoolCounts.put(placementId, loadCount + 1);
    }

    /**
     * Same as decreaseHighCount for the low pool: an unseen placement ends at 1.
     */
    public void decreaseLowCount(String placementId) {
        Integer loadCount = 2;

        if (lowPoolCounts.containsKey(placementId)) {
            Integer count = lowPoolCounts.get(placementId);
            if (count != null) {
                loadCount = count.intValue();
            }
        }

        lowPoolCounts.put(placementId, loadCount - 1);
    }

    public void increaseLowCount(String placementId) {
        Integer loadCount = 0;

        if (lowPoolCounts.containsKey(placementId)) {
            Integer count = lowPoolCounts.get(placementId);
            if (count != null) {
                loadCount = count.intValue();
            }
        }

        lowPoolCounts.put(placementId, loadCount + 1);
    }

    /**
     * This getter and the interval getters below return 0 when the placement has no Telnono
     * config.
     */
    public int getMaxConcurrent(String placementId) {
        int concurrent = 0;
        SSPTelnonoMediationAdConfigEntity telnonoConfig = getTelnonoConfig(placementId);
        if (telnonoConfig != null) {
            concurrent = telnonoConfig.getMaxConcurrent();
        }

        return concurrent;
    }

    public int getRequestInterval(String placementId) {
        int interval = 0;
        SSPTelnonoMediationAdConfigEntity telnonoConfig = getTelnonoConfig(placementId);
        if (telnonoConfig != null) {
            interval = telnonoConfig.getRequestInterval();
        }

        return interval;
    }

    /**
     * A null, zero or negative configured value gives 0.
     */
    public int getRetryTime(String placementId) {
        int retryTime = 0;
        SSPTelnonoMediationAdConfigEntity telnonoConfig = getTelnonoConfig(placementId);
        if (telnonoConfig != null) {
            Integer configRetryTime = telnonoConfig.getRetryTime();
            if (configRetryTime != null && configRetryTime > 0) {
                retryTime = telnonoConfig.getRetryTime();
            }
        }

        return retryTime;
    }

    public int getRetryInterval(String placementId) {
        int retryInterval = 0;
        SSPTelnonoMediationAdConfigEntity telnonoConfig = getTelnonoConfig(placementId);
        if (telnonoConfig != null) {
            retryInterval = telnonoConfig.getRetryInterval();
        }

        return retryInterval;
    }

    public int getClickLimit() {
        return clickLimit;
    }

    public void loadClickLimit(String placementId) {
        int newClickLimit = 0;
        SSPTelnonoMediationAdConfigEntity telnonoConfig = getTelnonoConfig(placementId);
        if (telnonoConfig != null) {
            List<ClickLimitEntity> clickLimits = telnonoConfig.getClickLimit();
            if (clickLimits != null && clickLimits.size() > 0) {
                // Only the first entry is used. A negative limit, or a placement without Telnono
                // config, resets the shared limit to 0.
                ClickLimitEntity clickLimitEntity = clickLimits.get(0);
                if (clickLimitEntity != null) {
                    int limit = clickLimitEntity.getLimit();
                    if (limit >= 0) {
                        newClickLimit = limit;
                    }
                }
            }
        }

        // Written even when nothing was found, so a placement without a usable first entry clears
        // the limit set by another placement.
        clickLimit = newClickLimit;
    }

    /**
     * Returns null without a third-party config or with an empty source name. The loop does not
     * stop at a match, so with several units of the same source the last one is returned. Each
     * match is stamped and handed out as the stored object.
     */
    public AdUnitEntity getThirdAdUnit(String placementId, String sourceName) {
        AdUnitEntity targetAdUnit = null;

        SSPThirdMediationAdConfigEntity thirdConfig = getThirdConfig(placementId);
        if (thirdConfig == null || TextUtils.isEmpty(sourceName)) {
            return null;
        }

        List<AdUnitEntity> adUnits = thirdConfig.getAdRequestSettings();
        if (adUnits == null || adUnits.size() <= 0) {
            return null;
        }

        for (int i = 0; i < adUnits.size(); i++) {
            AdUnitEntity adUnit = adUnits.get(i);
            if (adUnit == null) {
                continue;
            }

            String adSource = adUnit.getAdSource();
            if (sourceName.equals(adSource)) {
                adUnit.setSourceId(adUnit.getAdUnitId());
                adUnit.setBannerAutoRefreshSupport(
                        Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh());
                adUnit.setThirdBannerAutoRefreshSupport(
                        Telnono.getInstance().getTelnonoOptions().isThirdBannerAutoRefresh());
                targetAdUnit = adUnit;
            }
        }

        return targetAdUnit;
    }

    public SSPMediationMopubSettingEntity getThirdMopubSetting(String placementId) {
        SSPMediationMopubSettingEntity mopubSetting = null;
        SSPThirdMediationAdConfigEntity thirdConfig = getThirdConfig(placementId);
        if (thirdConfig == null) {
            return null;
        }

        mopubSetting = thirdConfig.getMopubSetting();

        return mopubSetting;
    }

    /**
     * Null when there is no third-party config or it has no setting.
     */
    public String getMopubId(String placementId) {
        String mopubId = null;

        SSPMediationMopubSettingEntity mopubSetting = getThirdMopubSetting(placementId);
        if (mopubSetting != null) {
            mopubId = mopubSetting.getMopub();
        }

        return mopubId;
    }

}
