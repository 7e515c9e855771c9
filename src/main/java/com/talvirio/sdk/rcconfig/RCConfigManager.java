/*
 * Answers ad configuration questions for placement ids from Firebase Remote Config values, which
 * are read in one of two ways. Most flags and numbers are read live from Remote Config on every
 * call, and each of these falls back to a default when init has not found Firebase.
 * isABTestThirdMediationBranch instead copies one placement's values into rcConfigEntityMap, and
 * the entity-backed getters read that copy, so they return only defaults until that call has
 * succeeded for the placement. The entity-backed getters first resolve an id through
 * rawPlacementIdMap, so an ad unit id registered as an alias reaches the same cached entity as its
 * placement id. The expected order is init, then fetchRCConfig, then isABTestThirdMediationBranch
 * for each placement, and getRTAConfig before the RTA getters.
 */
package com.talvirio.sdk.rcconfig;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.entity.RCConfigEntity;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.SpUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callers share one instance through getInstance, and all maps and cached fields live on that
 * instance.
 */
public class RCConfigManager {

    /**
     * Keys ending in an underscore are prefixes that get a unit or placement id appended, so
     * "source_" with "P1" reads "source_P1". Keys without a trailing underscore are single global
     * keys.
     */
    private static final String RC_KEY_SOURCE_PREFIX = "source_";
    private static final String RC_KEY_APP_ID_PREFIX = "app_id_";
    private static final String RC_KEY_ADUNIT_ID_PREFIX = "adunit_id_";
    private static final String RC_KEY_PREBID_MOPUB_SUPPORT_PREFIX = "pb_mopub_";
    private static final String RC_KEY_PREBID_CRITEO_SUPPORT_PREFIX = "pb_criteo_";
    private static final String RC_KEY_NOX_BIDDING = "nox_pb_";
    private static final String RC_KEY_NOX_BIDDING_LIMIT = "nox_pb_limit_";
    private static final String RC_KEY_SHOW_BEFORE = "nox_bidding_load_before_show";
    private static final String RC_KEY_RTA_ENABLE = "nox_rta_enable_";
    private static final String RC_KEY_RTA_PKG_LIST = "nox_rta_pkg_list";
    private static final String RC_KEY_RTA_SHOW_TIMES = "nox_rta_show_times";
    private static final String RC_KEY_RTA_MATCH_FLAG = "nox_rta_match_flag";
    private static final String RC_KEY_RTA_MATCH_PKG = "nox_rta_match_pkg";
    private static final String RC_KEY_RTA_CHECK_APP = "nox_rta_app_check";

    private static final String RC_KEY_FETCH_ALL = "nox_fetch_all_";
    private static final String RC_KEY_SPECIAL_OFFLINE_ENABLE = "special_offline_enable_";
    private static final String RC_KEY_SPECIAL_OFFLINE_PARAMS = "special_offline_params_";

    private static final String RC_KEY_NATIVE_SHOW_ON_BANNER_PLACEMENT = "native_show_on_banner_placement_";
    private static final String RC_KEY_DSP_WEB_SHOW = "show_dsp_";
    private static final String RC_KEY_LOCAL_AD_ENABLE = "local_ad_enable_";

    private static final String RC_KEY_OFFLINE_ENABLE = "offline_enable_";

    private static final String RC_KEY_TELNONO_BIDDING_LIMITED = "bidding_200_limited_";
    private static final String RC_KEY_REVENUE_SUMMARY_TIME = "revenue_summary_time";
    private static final String RC_KEY_REVENUE_THRESHOLD = "revenueReportThreshold";

    private static final String RC_KEY_APP_OPEN_ENABLE = "app_open_enable_";
    private static final String RC_KEY_APP_OPEN_TIMES = "app_open_times_";
    private static final String RC_KEY_APP_OPEN_INTERVAL = "app_open_interval_";
    private static final String RC_KEY_Ad_EXPIRE_ENABLE = "ad_expire_enable_";
    private static final String RC_KEY_BID_LOG_OPEN = "nox_bid_log_enable";
    private static final String RC_KEY_MAX_APS_ENABLE = "max_aps_enable_";

    private static final String RC_KEY_SP_CONFIG_CACHE_POLICY = "sp_config_cache_policy_";

    private static final String RC_KEY_REVENUE_PERCENT_50 = "top50Threshold";
    private static final String RC_KEY_REVENUE_PERCENT_40 = "top40Threshold";
    private static final String RC_KEY_REVENUE_PERCENT_30 = "top30Threshold";
    private static final String RC_KEY_REVENUE_PERCENT_20 = "top20Threshold";
    private static final String RC_KEY_REVENUE_PERCENT_10 = "top10Threshold";

    private static final int DEFAULT_FETCH_INTERVAL_SECONDS = 10;
    /**
     * Created lazily by getInstance on first use.
     */
    private static RCConfigManager instance;
    private static final int DEFAULT_FETCH_TIMEOUT_SECONDS = 10;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Set to true only when init finds the Remote Config class and obtains its instance. Every
     * live reader checks this flag together with firebaseRemoteConfig.
     */
    private boolean enable = false;
    /**
     * Keyed by placement id and filled only by saveConfig. A later save for the same placement
     * replaces the entry, and nothing here removes entries.
     */
    private Map<String, RCConfigEntity> rcConfigEntityMap;
    /**
     * Maps an alias (a configured ad unit id) to its placement id, and is read by
     * getRawPlacementId.
     */
    private Map<String, String> rawPlacementIdMap;
    /**
     * Maps a placement id to its configured ad unit id, the reverse direction of
     * rawPlacementIdMap.
     */
    private Map<String, String> realPlacementIdMap;
    private String revenueSummaryTime;
    /**
     * getRevenueTopThreshold fills and returns this same array every time, so a caller holding it
     * sees its values overwritten by later calls. It holds zeros until the first read with
     * Firebase available.
     */
    private double[] topThreshold = new double[5];

    /**
     * These four RTA fields are written only by getRTAConfig. Before that call they keep false,
     * null and null.
     */
    private boolean checkTargetApp = false;
    private String rtaMatchFlag = null;
    private String rtaMatchPkg = null;
    private String rtaShowTimeString;


    /**
     * A limit of 0 means no bidding limit applies, and it is also what getBiddingLimit returns
     * when the value is missing or cannot be parsed.
     */
    private static final int DEFAULT_BIDDING_LIMIT = 0;

    public RCConfigManager() {
        rcConfigEntityMap = new HashMap<>();
        rawPlacementIdMap = new HashMap<>();
        realPlacementIdMap = new HashMap<>();
    }

    public static RCConfigManager getInstance() {
        if (instance == null) {
            instance = new RCConfigManager();
        }
        return instance;
    }

    /**
     * The helper checks that the Firebase class is present before FirebaseRemoteConfig is touched,
     * so a build without that library leaves enable false instead of failing here.
     */
    public void init(Context context) {
        try {
            boolean isHasFirebase = ConfigCheckHelper.slienceCheckIfPackageClassExist("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            if (isHasFirebase) {
                firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                enable = true;

            } else {
                enable = false;
            }
        } catch (Error e) {
            enable = false;
            e.printStackTrace();
        } catch (Exception e) {
            enable = false;
            e.printStackTrace();
        }
    }

    /**
     * Limits real fetches on the default Remote Config instance to one per 3600 seconds.
     */
    private void initRCConfig() {

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);

    }

    /**
     * Entity-backed getters share one pattern: resolve any alias, look up the cached entity, and
     * return a default (false, 0 or null) when that placement was never saved.
     */
    public boolean isAppOpenAdsEnable(String unitId) {

        // For example, if "U9" was registered as an alias of "P1", this looks up "P1".
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.isAppOpenEnable();
            }
        }
        return false;
    }

    public int getAppOpenAdsTimes(String unitId) {

        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getAppOpenTimes();
            }
        }
        return 0;
    }

    public int getAppOpenAdsInterval(String unitId) {

        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getAppOpenInterval();
            }
        }
        return 0;
    }

    /**
     * The parameter order is reversed in the map: placementId becomes the key and realPlacementId
     * the value. A repeated key overwrites the earlier value.
     */
    public void saveRawPlacementIdMap(String realPlacementId, String placementId) {
        rawPlacementIdMap.put(placementId, realPlacementId);

    }

    /**
     * Returns the mapped placement id, or the input unchanged when it is not an alias or maps to
     * an empty value. For example, "P1" with no entry stays "P1".
     */
    public String getRawPlacementId(String unitId) {
        if (rawPlacementIdMap.containsKey(unitId)) {
            String realPlacementId = rawPlacementIdMap.get(unitId);
            if (!TextUtils.isEmpty(realPlacementId)) {
                return realPlacementId;
            }
        }
        return unitId;
    }

    /**
     * Same fallback as getRawPlacementId, in the other direction: placement id to ad unit id,
     * otherwise the input itself.
     */
    public String getRealSSPPlacementId(String unitId) {
        if (realPlacementIdMap.containsKey(unitId)) {
            String realPlacementId = realPlacementIdMap.get(unitId);
            if (!TextUtils.isEmpty(realPlacementId)) {
                return realPlacementId;
            }
        }
        return unitId;
    }

    /**
     * When disabled, onFailed is called at once on the caller's thread. Otherwise the listener is
     * called later from the task callback, and newly activated values become visible to the live
     * getString and getBoolean reads. The listener may be null.
     */
    public void fetchRCConfig(final OnConfigCompleteListener listener) {

        if (!enable || firebaseRemoteConfig == null) {
            if (listener != null) {
                listener.onFailed();
            }
        } else {

            // onSuccess fires whenever the task succeeds, whatever its Boolean result says about
            // whether new values were activated.
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    Logger.debug("telnono", "firebase rc complete :" + task.isSuccessful());
                    if (task.isSuccessful()) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true and caches the placement only when source, app id and ad unit id are all
     * non-empty. Tracked state codes: 1 when Remote Config is unavailable, 2 when a required value
     * is empty, 3 when reading throws.
     */
    public boolean isABTestThirdMediationBranch(String placementId) {
        if (firebaseRemoteConfig == null || !enable) {
            FirebaseLog.getInstance().trackRCState(placementId, 1);
            return false;
        }

        try {
            // getString gives an empty string for an absent key, which is why the emptiness checks
            // below decide the outcome.
            String source = firebaseRemoteConfig.getString(RC_KEY_SOURCE_PREFIX + placementId);
            String appId = firebaseRemoteConfig.getString(RC_KEY_APP_ID_PREFIX + placementId);
            String sourceId = firebaseRemoteConfig.getString(RC_KEY_ADUNIT_ID_PREFIX + placementId);
            String moPubPreBid = firebaseRemoteConfig.getString(RC_KEY_PREBID_MOPUB_SUPPORT_PREFIX + placementId);
            String criteoPreBid = firebaseRemoteConfig.getString(RC_KEY_PREBID_CRITEO_SUPPORT_PREFIX + placementId);
            String noxPreBid = firebaseRemoteConfig.getString(RC_KEY_NOX_BIDDING + placementId);

            String offlineEnable = firebaseRemoteConfig.getString(RC_KEY_OFFLINE_ENABLE + placementId);

            String appOpenEnable = firebaseRemoteConfig.getString(RC_KEY_APP_OPEN_ENABLE + placementId);
            String appOpenTimes = firebaseRemoteConfig.getString(RC_KEY_APP_OPEN_TIMES + placementId);
            String appOpenInterval = firebaseRemoteConfig.getString(RC_KEY_APP_OPEN_INTERVAL + placementId);

            String rtaEnable = firebaseRemoteConfig.getString(RC_KEY_RTA_ENABLE + placementId);


            Logger.debug("telnono", "pid:" + placementId + "source:" + source + ",appId:" + appId
                    + ",adUnitId:" + sourceId + ",MoPubPreBid:" + moPubPreBid + ",CriteoPreBid:" + criteoPreBid + ",noxPreBid:" + noxPreBid + ",offlineEnable:" + offlineEnable
                    + ",appOpenEnable:" + appOpenEnable + ",appOpenTimes:" + appOpenTimes + ",appOpenInterval:" + appOpenInterval);

            FirebaseLog.getInstance().trackRCResult(placementId, source, appId, sourceId, moPubPreBid, criteoPreBid, noxPreBid, offlineEnable, appOpenEnable, appOpenTimes, appOpenInterval);
            // On this early return any entity cached by an earlier successful call stays in the
            // map. For example, if "P1" was saved before and now has an empty app id, the getters
            // still answer from the old entity.
            if (TextUtils.isEmpty(source) || TextUtils.isEmpty(appId)
                    || TextUtils.isEmpty(sourceId)) {
                FirebaseLog.getInstance().trackRCState(placementId, 2);
                return false;
            }

            // saveConfig must run before isABTestTelnonoBranch is used for this placement, because
            // that check reads the cached entity rather than Remote Config.
            saveConfig(placementId, source, appId, sourceId, moPubPreBid, criteoPreBid, noxPreBid, offlineEnable, appOpenEnable, appOpenTimes, appOpenInterval, rtaEnable);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseLog.getInstance().trackRCState(placementId, 3);
            return false;
        }
        return true;
    }

    /**
     * Reads the cached entity, so this is false for any placement not yet saved by
     * isABTestThirdMediationBranch.
     */
    public boolean isABTestTelnonoBranch(String placementId) {
        String source = getRCConfigSource(placementId);
        // The match ignores case here, while isNeedRequestThirdMediation compares "Telnono"
        // exactly, so a source such as "telnono" counts as Telnono in one check and as third-party
        // in the other.
        return "Telnono".equalsIgnoreCase(source);
    }

    private void saveConfig(String placementId, String source, String appId, String sourceId,
                            String moPubPreBid, String criteoPreBid, String noxPreBid,
                            String offlineEnable, String appOpenEnable, String appOpenTimes,
                            String appOpenInterval, String rtaEnable) {

        // The entity must be stored before saveRealPlacementId runs, because that method reads it
        // back through getRCConfigAdUnitId and isABTestTelnonoBranch.
        RCConfigEntity rcConfigEntity = new RCConfigEntity(placementId, source, appId, sourceId, moPubPreBid, criteoPreBid, noxPreBid, offlineEnable, appOpenEnable, appOpenTimes, appOpenInterval, rtaEnable);
        rcConfigEntityMap.put(placementId, rcConfigEntity);

        saveRealPlacementId(placementId);

        // Records the three required values as user properties under the same keys that were read
        // from Remote Config.
        FirebaseLog.getInstance().setUserProperty(placementId, RC_KEY_SOURCE_PREFIX + placementId, source);
        FirebaseLog.getInstance().setUserProperty(placementId, RC_KEY_APP_ID_PREFIX + placementId, appId);
        FirebaseLog.getInstance().setUserProperty(placementId, RC_KEY_ADUNIT_ID_PREFIX + placementId, sourceId);
    }

    /**
     * Only on the Telnono branch is the configured ad unit id registered as an alias. Both maps
     * then resolve it, so getRawPlacementId(adUnitId) returns the placement id and
     * getRealSSPPlacementId(placementId) returns the ad unit id. For example, if P1 is configured
     * with ad unit U9, then getRawPlacementId("U9") gives "P1" and getRealSSPPlacementId("P1")
     * gives "U9".
     */
    private void saveRealPlacementId(String placementId) {
        String adUnitId = getRCConfigAdUnitId(placementId);
        if (isABTestTelnonoBranch(placementId) && !TextUtils.isEmpty(adUnitId)) {

            // Arguments are passed as (realPlacementId, placementId), so the map entry goes from
            // the ad unit id to the placement id.
            saveRawPlacementIdMap(placementId, adUnitId);
            realPlacementIdMap.put(placementId, adUnitId);

        }
    }


    /**
     * Returns the cached ad unit id (the entity's source id), or null when the placement was never
     * saved.
     */
    public String getRCConfigAdUnitId(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);

        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getSourceId();
            }
        }

        return null;
    }

    /**
     * Returns the cached app id, or null without a saved entity.
     */
    public String getRCConfigAppId(String unitId) {

        String rawPlacementId = getRawPlacementId(unitId);

        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getAppId();
            }
        }

        return null;
    }

    /**
     * A live read that counts only the exact string "true". Values such as "TRUE" or "1" give
     * false. When unavailable, the state is tracked under the label "RTA".
     */
    public boolean isLocalAdEnable(String unitId) {

        if (firebaseRemoteConfig == null || !enable) {
            FirebaseLog.getInstance().trackRCState("RTA", 1);
            return false;
        }

        String localEnable = firebaseRemoteConfig.getString(RC_KEY_LOCAL_AD_ENABLE + unitId);
        if (localEnable == null) {
            return false;
        }
        return localEnable.equals("true");
    }

    public boolean isAdExpireEnable(String unitId) {

        // Without Firebase, or before init has found it, the result is false.
        if (firebaseRemoteConfig == null || !enable) {
            return false;
        }
        // As with the other string flags, only the exact lowercase "true" enables it.
        String expireEnable = firebaseRemoteConfig.getString(RC_KEY_Ad_EXPIRE_ENABLE + unitId);
        if (TextUtils.isEmpty(expireEnable)) {
            return false;
        }
        return expireEnable.equals("true");
    }


    public boolean isTelnoNoBiddingLimited(String unitId) {

        // As in isAdExpireEnable, the result is false when Firebase is unavailable.
        if (firebaseRemoteConfig == null || !enable) {
            return false;
        }
        // Read live on each call, so a newly activated value applies without re-running
        // isABTestThirdMediationBranch.
        String limited = firebaseRemoteConfig.getString(RC_KEY_TELNONO_BIDDING_LIMITED + unitId);
        if (TextUtils.isEmpty(limited)) {
            return false;
        }
        return limited.equals("true");
    }

    public boolean isMaxAPSEnable(String unitId) {
        if (firebaseRemoteConfig != null && enable) {
            // This local String named enable shadows the boolean field inside the block. The outer
            // condition reads the field, and the comparison reads the string.
            String enable = firebaseRemoteConfig.getString(RC_KEY_MAX_APS_ENABLE + unitId);
            if (!TextUtils.isEmpty(enable)) {
                return enable.equals("true");
            }
        }
        return false;
    }

    /**
     * Reads the cached entity, not Remote Config, so it reflects values as of the last successful
     * isABTestThirdMediationBranch call.
     */
    public boolean isOfflineEnable(String unitId) {

        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.isOfflineEnable();
            }
        }
        return false;
    }

    /**
     * Cached RTA flag for the placement, false when none is saved.
     */
    public boolean isRTAEnable(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.isRtaEnable();
            }
        }
        return false;
    }

    /**
     * Returns true when no third-party source is configured; otherwise the fetch_all_ flag decides
     * whether Telnono mediation is requested alongside it.
     */
    public boolean isNeedRequestNoxMediation(String unitId) {
        if (!isNeedRequestThirdMediation(unitId)) {
            // source is empty or Telnono: the fetch_all_ flag is not consulted
            return true;
        }
        // For example, a source of "X" with fetch_all_ set to "true" requests both kinds of
        // mediation, and with fetch_all_ empty only the third-party one.
        return isFetchAll(unitId);
    }

    public boolean isNeedRequestThirdMediation(String unitId) {
        // Returns false when Remote Config is unavailable or init has not been called.
        if (firebaseRemoteConfig == null || !enable) {
            return false;
        }
        // Reads the live source, not the cached entity, so after a newer activation this can
        // disagree with getRCConfigSource.
        String source = firebaseRemoteConfig.getString(RC_KEY_SOURCE_PREFIX + unitId);
        if (!TextUtils.isEmpty(source) && !"Telnono".equals(source)) {
            return true;
        }
        return false;
    }

    /**
     * A live read that is true only for the exact string "true". Missing or other values give
     * false, and the unavailable case is tracked under "FetchAll".
     */
    public boolean isFetchAll(String unitId) {
        if (firebaseRemoteConfig != null && enable) {
            String fetchAll = firebaseRemoteConfig.getString(RC_KEY_FETCH_ALL + unitId);
            if (!TextUtils.isEmpty(fetchAll)) {
                return "true".equals(fetchAll);
            }
            return false;
        } else {
            FirebaseLog.getInstance().trackRCState("FetchAll", 1);
            return false;
        }
    }

    /**
     * Unlike most flags here, this defaults to true when Remote Config is unavailable. When
     * available, getBoolean gives false for an absent key.
     */
    public boolean isBiddingLoadBeforeShow() {
        if (firebaseRemoteConfig != null && enable) {
            return firebaseRemoteConfig.getBoolean(RC_KEY_SHOW_BEFORE);

        } else {
            FirebaseLog.getInstance().trackRCState("RTA", 1);
            return true;
        }
    }

    /**
     * Support means only that the cached value for the pb_mopub_ key is non-empty.
     */
    public boolean isRCConfigMoPubPreBidSupport(String unitId) {

        String prebidAdUnitId = getRCConfigMoPubPreBidPid(unitId);
        return !TextUtils.isEmpty(prebidAdUnitId);
    }

    public String getRCConfigMoPubPreBidPid(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getMopubPreBid();
            }
        }

        return null;
    }

    /**
     * All three cached values must be non-empty. Each getter resolves the alias and looks up the
     * same entity separately.
     */
    public boolean isRCConfigCriteoPreBidSupport(String unitId) {

        String prebidAdUnitId = getRCConfigCriteoPreBidAdUnitId(unitId);
        String appId = getRCConfigCriteoPreBidAppId(unitId);
        String params = getRCConfigCriteoPreBidParams(unitId);

        boolean hasParams = !TextUtils.isEmpty(params);
        boolean hasAppId = !TextUtils.isEmpty(appId);
        boolean hasUnitId = !TextUtils.isEmpty(prebidAdUnitId);
        return hasParams && hasAppId && hasUnitId;
    }

    /**
     * Returns the cached source string, or null when the placement was never saved.
     */
    public String getRCConfigSource(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getAdSource();
            }
        }

        return null;
    }

    public String getRCConfigCriteoPreBidAdUnitId(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getCriteoPreBidAdUnitId();
            }
        }

        return null;
    }

    public String getRCConfigCriteoPreBidAppId(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getCriteoPreBidAppId();
            }
        }

        return null;
    }

    public String getRCConfigCriteoPreBidParams(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getCriteoPreBidParmas();
            }
        }

        return null;
    }

    /**
     * Cached bidding flag taken from the nox_pb_ value, false without a saved entity.
     */
    public boolean isRCConfigNoxBiddingEnable(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.isNoxPreBidEnable();
            }
        }

        return false;
    }

    /**
     * Both bidding ids below come from the cached entity and are null without one.
     */
    public String getRCConfigNoxBiddingMoPubAppId(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getNoxPreBidMoPubAppId();
            }
        }

        return null;
    }

    public String getRCConfigNoxBiddingMoPubSourceId(String unitId) {
        String rawPlacementId = getRawPlacementId(unitId);
        if (rcConfigEntityMap.containsKey(rawPlacementId)) {
            RCConfigEntity rcConfigEntity = rcConfigEntityMap.get(rawPlacementId);
            if (rcConfigEntity != null) {
                return rcConfigEntity.getNoxPreBidMoPubSourceId();
            }
        }

        return null;
    }

    /**
     * Stays false until getRTAConfig has read a non-empty value.
     */
    public boolean isRTACheckApp() {
        return checkTargetApp;
    }

    /**
     * Returns a new list on each call. For example, "a;;b" gives [a, b], "a" gives [a], and an
     * empty value or no Remote Config gives an empty list.
     */
    public ArrayList<String> getRTACheckPkgs() {

        ArrayList<String> pkgs = new ArrayList<>();
        if (firebaseRemoteConfig != null && enable) {
            String pkgList = firebaseRemoteConfig.getString(RC_KEY_RTA_PKG_LIST);

            if (!TextUtils.isEmpty(pkgList)) {
                if (pkgList.contains(";")) {
                    // split drops trailing empty pieces, and the emptiness check below skips empty
                    // pieces in the middle.
                    String[] pkgStrings = pkgList.split(";");
                    for (String pkg : pkgStrings) {
                        if (!TextUtils.isEmpty(pkg)) {
                            pkgs.add(pkg);
                        }
                    }
                } else {
                    pkgs.add(pkgList);
                }
            }
            return pkgs;
        } else {
            FirebaseLog.getInstance().trackRCState("RTA", 1);
            return pkgs;
        }
    }

    /**
     * Null until getRTAConfig has run, and possibly empty after it.
     */
    public String getRTAMatchFlag() {
        return rtaMatchFlag;
    }

    public String getRTAMatchPkg() {
        return rtaMatchPkg;
    }

    /**
     * Must run before the RTA getters. The check-app flag changes only when its key has a value,
     * while the show-times, match-flag and match-package fields are overwritten even with empty
     * strings.
     */
    public void getRTAConfig() {
        if (firebaseRemoteConfig != null && enable) {

            rtaShowTimeString = firebaseRemoteConfig.getString(RC_KEY_RTA_SHOW_TIMES);
            String checkTargetApp = firebaseRemoteConfig.getString(RC_KEY_RTA_CHECK_APP);
            if (!TextUtils.isEmpty(checkTargetApp)) {
                this.checkTargetApp = "true".equals(checkTargetApp);
            }
            rtaMatchFlag = firebaseRemoteConfig.getString(RC_KEY_RTA_MATCH_FLAG);

            rtaMatchPkg = firebaseRemoteConfig.getString(RC_KEY_RTA_MATCH_PKG);

        } else {
            FirebaseLog.getInstance().trackRCState("RTA", 1);

        }
    }

    /**
     * Falls back to 5 whenever parsing fails, including the null value before getRTAConfig and an
     * empty string. For example, "3" gives 3 and "" gives 5.
     */
    public int getRTAShowLimitTimes() {
        int times = 5;
        try {
            times = Integer.parseInt(rtaShowTimeString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return times;
    }

    /**
     * Live flag, true only for the exact string "true".
     */
    public boolean isBidLogEnable() {
        if (firebaseRemoteConfig != null && enable) {
            String enableString = firebaseRemoteConfig.getString(RC_KEY_BID_LOG_OPEN);
            if (!TextUtils.isEmpty(enableString)) {
                return "true".equals(enableString);
            }
        }

        return false;
    }

    /**
     * getBoolean reads the live value, so an absent key gives false just as an unavailable Remote
     * Config does.
     */
    public boolean isSpecialOfflineEnable(String unitId) {
        if (firebaseRemoteConfig != null && enable) {
            return firebaseRemoteConfig.getBoolean(RC_KEY_SPECIAL_OFFLINE_ENABLE + unitId);
        } else {
            FirebaseLog.getInstance().trackRCState("SpecialOffline", 1);
            return false;
        }
    }

    /**
     * Parses the per-unit JSON and returns one field. A missing field gives "" (optString), while
     * malformed or empty JSON gives null. For example, {"adSource":"X"} asked for "adUnitId" gives
     * "".
     */
    private String getSpecialOfflineParams(String unitId, String key) {
        if (firebaseRemoteConfig != null && enable) {
            String paramsJson = firebaseRemoteConfig.getString(RC_KEY_SPECIAL_OFFLINE_PARAMS + unitId);
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                return jsonObject.optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            FirebaseLog.getInstance().trackRCState("SpecialOffline", 1);
            return null;
        }
        return null;
    }

    /**
     * The three wrappers below differ only in the JSON field they ask for.
     */
    public String getSpecialOfflineSourceId(String unitId) {
        return getSpecialOfflineParams(unitId, "adUnitId");
    }


    public String getSpecialOfflineSource(String unitId) {
        return getSpecialOfflineParams(unitId, "adSource");
    }


    public String getSpecialOfflineAppId(String unitId) {
        return getSpecialOfflineParams(unitId, "networkAppId");
    }


    /**
     * Index 0 to 4 hold the top50 down to the top10 thresholds. Absent keys read as 0.0 through
     * getDouble.
     */
    public double[] getRevenueTopThreshold() {
        if (firebaseRemoteConfig != null && enable) {

            double top50 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_50);
            double top40 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_40);
            double top30 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_30);
            double top20 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_20);
            double top10 = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_PERCENT_10);

            topThreshold[0] = top50;
            topThreshold[1] = top40;
            topThreshold[2] = top30;
            topThreshold[3] = top20;
            topThreshold[4] = top10;

            AdLogger.debug("get revenue top threshold " + "top50:" + top50 + ",top40:" + top40 + ",top30:" + top30 + ",top20:" + top20 + ",top10:" + top10);
        } else {
            FirebaseLog.getInstance().trackRCState("RevenueTopThreshold", 1);
        }
        return topThreshold;

    }

    /**
     * Defaults to 0 when unavailable. The unavailable case is tracked under the same label as
     * getRevenueTopThreshold.
     */
    public double getRevenueThreshold() {
        double threshold = 0;
        if (firebaseRemoteConfig != null && enable) {
            threshold = firebaseRemoteConfig.getDouble(RC_KEY_REVENUE_THRESHOLD);
        } else {
            FirebaseLog.getInstance().trackRCState("RevenueTopThreshold", 1);
        }
        return threshold;
    }

    /**
     * The field keeps the last value read, so while Remote Config is unavailable an earlier value
     * is still parsed. The default is 1. For example, "" or "abc" gives 1, and "6" gives 6.
     */
    public int getRevenueSummaryTime() {
        if (firebaseRemoteConfig != null && enable) {
            revenueSummaryTime = firebaseRemoteConfig.getString(RC_KEY_REVENUE_SUMMARY_TIME);
            AdLogger.debug("get revenue summary time:" + revenueSummaryTime);
        } else {
            FirebaseLog.getInstance().trackRCState("RevenueSummaryTime", 1);

        }
        int summaryTime = 1;
        if (TextUtils.isEmpty(revenueSummaryTime)) {
            return summaryTime;
        }

        try {
            summaryTime = Integer.parseInt(revenueSummaryTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return summaryTime;
    }

    /**
     * Live flag, true only for the exact string "true".
     */
    public boolean isNativeShowOnBannerPlacement(String unitId) {
        if (firebaseRemoteConfig == null || !enable) {
            return false;
        }

        String enableString = firebaseRemoteConfig.getString(RC_KEY_NATIVE_SHOW_ON_BANNER_PLACEMENT + unitId);
        if (!TextUtils.isEmpty(enableString)) {
            return "true".equals(enableString);
        }

        return false;
    }

    /**
     * An empty or non-numeric value fails parseInt and falls through to 0, which
     * isBiddingLimitOver treats as no limit.
     */
    public int getBiddingLimit(String unitId) {
        if (firebaseRemoteConfig != null && enable) {
            String biddingLimit = firebaseRemoteConfig.getString(RC_KEY_NOX_BIDDING_LIMIT + unitId);
            try {
                return Integer.parseInt(biddingLimit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DEFAULT_BIDDING_LIMIT;
    }

    /**
     * Live flag, true only for the exact string "true".
     */
    public boolean isSPConfgiCachePolicy(String unitId) {
        if (firebaseRemoteConfig != null && enable) {
            String result = firebaseRemoteConfig.getString(RC_KEY_SP_CONFIG_CACHE_POLICY + unitId);
            if (!TextUtils.isEmpty(result)) {
                return result.equals("true");
            }
        }
        return false;
    }

    /**
     * Whether bidding is exceeding limit, true is limited, otherwise is unlimited
     */
    public boolean isBiddingLimitOver(Context context, String unitId) {

        // The limit is read live on each call, so changing it remotely applies to the next check.
        int biddingLimit = getBiddingLimit(unitId);
        if (biddingLimit == DEFAULT_BIDDING_LIMIT) {
            return false;
        }
        // The count is kept per unit id through SpUtils, under the key prefix plus the unit id.
        int savedBiddingTime = SpUtils.getInt(context, "telnono_bidding_times_" + unitId, 0);

        AdLogger.debug("[RCConfigManager] work for " + unitId + ",bidding limit times:"
                + biddingLimit + ",saved bidding times:" + savedBiddingTime);
        // With a limit of 3, stored counts 0, 1 and 2 are each incremented and return false, and a
        // stored 3 returns true. Nothing here resets the counter, so once the limit is reached it
        // stays reached unless the limit is raised or set to 0.
        if (savedBiddingTime >= biddingLimit) {
            return true;

        } else {
            savedBiddingTime++;
            SpUtils.putInt2(context, "telnono_bidding_times_" + unitId, savedBiddingTime);
        }
        return false;
    }
}
