/*
 * Sends public cache, show, release, destroy and availability calls for a placement to
 * AdCacheRouter only when CacheConfigManager reports the placement's version as exactly "2.0.0".
 * For any other version, including null, cache and show calls report "server params error" with
 * code -1 through the caller's listener. Release and destroy then do nothing, and the availability
 * check returns false. Show methods first require a default MainContext and report "system error"
 * when it is missing. Every cacheAd entry point ends in cacheAdByVersion, and several of them
 * replace the size and interval with null and -1.
 */
package com.talvirio.sdk.adcache;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.rcconfig.RCConfigManager;

public class VersionPolicyDispatcher {

    /**
     * Created lazily on the first getInstance call.
     */
    private static VersionPolicyDispatcher instance;

    public static VersionPolicyDispatcher getInstance() {
        if (instance == null) {
            instance = new VersionPolicyDispatcher();
        }
        return instance;
    }

    /**
     * Shared failure path for every cache entry point when the placement's version is not handled.
     */
    private void notifyStartFailed(OnAdCacheStartListener callback) {
        if (callback != null) {
            callback.startFailed(-1,"server params error");
        }
    }

    /**
     * Forwards its arguments unchanged. Only the parameter order differs from cacheAdByVersion.
     */
    public void cacheAdByType(int interval, AdSize adSize, String placementId, OnAdCacheStartListener callback) {
        cacheAdByVersion(adSize, placementId, interval, callback);
    }

    public void cacheAdByVersion(AdSize adSize, String placementId, int interval, OnAdCacheStartListener callback) {
        String version = CacheConfigManager.getInstance().getPlacementVersion(placementId);
        // The comparison is exact, so "2.0" or a missing version goes to the failure callback.
        if ("2.0.0".equals(version)) {
            AdCacheRouter.getInstance().cacheAd(adSize, placementId, interval, callback);

        } else {
            notifyStartFailed(callback);
        }
    }

    public void cacheAdBySize(AdSize adSize, String placementId, OnAdCacheStartListener callback) {
        // The adSize parameter is not forwarded. The call passes a null size and an interval of
        // -1.
        cacheAdByVersion(null, placementId, -1, callback);
    }

    public void releaseAd(String placementId) {

        String noxamd2_placements_version = CacheConfigManager.getInstance().getPlacementVersion(placementId);

        if ("2.0.0".equals(noxamd2_placements_version)) {
            // For any other version the release call does nothing and gives no feedback.
            AdCacheRouter.getInstance().releaseAd(placementId);
        }

    }

    public void showAudioAd(String placementId, OnAudioShowListener callback) {

        // The context is only checked for null here and is not used afterwards.
        MainContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        if (defaultContext == null) {
            if (callback != null) {
                callback.onAudioError(-1, "system error");
            }
            return;
        }

        String noxamd2_placements_version = CacheConfigManager.getInstance().getPlacementVersion(placementId);
        if ("2.0.0".equals(noxamd2_placements_version)) {
            AdCacheRouter.getInstance().showAd(placementId, callback);
        } else {
            if (callback != null) {
                callback.onAudioError(-1,"server params error");
            }
        }
    }

    public void showAppOpenAd(String placementId, OnAppOpenAdsShowListener callback) {

        MainContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        if (defaultContext == null) {
            if (callback != null) {
                callback.onAppOpenAdsError(-1, "system error");
            }
            return;
        }

        String noxamd2_placements_version = CacheConfigManager.getInstance().getPlacementVersion(placementId);

        if ("2.0.0".equals(noxamd2_placements_version)) {
            AdCacheRouter.getInstance().showAd(placementId, callback);

        } else {
            if (callback != null) {
                callback.onAppOpenAdsError(-1,"server params error");
            }
        }
    }

    public void cacheAdById(String placementId, OnAdCacheStartListener callback) {
        cacheAdByVersion(null, placementId, -1, callback);
    }

    public void showInterstitialAd(String placementId, OnInterstitialShowListener callback) {

        MainContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        if (defaultContext == null) {
            if (callback != null) {
                callback.onInterstitialError(-1, "system error");
            }

            return;
        }

        String noxamd2_placements_version = CacheConfigManager.getInstance().getPlacementVersion(placementId);

        // This bidding step runs before the version check. A placement that then fails with
        // "server params error" has still triggered either an async prebid using BiddingManager's
        // stored size or a scheduled timeout.
        if (RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
            BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance()
                    .getAdSize(placementId));
        } else {
            BiddingManager.getInstance().scheduleTimeout(placementId);
        }

        if ("2.0.0".equals(noxamd2_placements_version)) {
            AdCacheRouter.getInstance().showAd(placementId, callback);

        } else {
            if (callback != null) {
                callback.onInterstitialError(-1,"server params error");
            }
        }

    }

    /**
     * Unlike the interstitial path, rewarded video shows run no bidding step before routing.
     */
    public void showRewardedVideoAd(String placementId, OnRewardedVideoShowListener callback) {

        MainContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        if (defaultContext == null) {
            if (callback != null) {
                callback.onRewardedVideoError(-1,"system error");
            }
            return;
        }

        String noxamd2_placements_version = CacheConfigManager.getInstance().getPlacementVersion(placementId);

        if ("2.0.0".equals(noxamd2_placements_version)) {
            AdCacheRouter.getInstance().showAd(placementId, callback);

        } else {
            if (callback != null) {
                callback.onRewardedVideoError(-1, "server params error");
            }
        }
    }

    /**
     * Identical to cacheAdByType, forwarding size and interval unchanged.
     */
    public void cacheAdWithRetry(AdSize adSize, String placementId, int interval, OnAdCacheStartListener callback) {
        cacheAdByVersion(adSize, placementId, interval, callback);
    }

    /**
     * Drops the given size and passes null with an interval of -1.
     */
    public void cacheAdDefault(AdSize adSize, String placementId, OnAdCacheStartListener callback) {
        cacheAdByVersion(null, placementId, -1, callback);
    }

    public void destroyAd(String placementId) {

        String noxamd2_placements_version = CacheConfigManager.getInstance().getPlacementVersion(placementId);

        if ("2.0.0".equals(noxamd2_placements_version)) {
            AdCacheRouter.getInstance().destroyAd(placementId);
        }

    }

    public void cacheAdByPlacement(String placementId, OnAdCacheStartListener callback) {
        cacheAdByVersion(null, placementId, -1, callback);
    }


    /**
     * Returns false for any version other than "2.0.0", without consulting the router.
     */
    public boolean hasAvailableAd(String placementId) {

        String version = CacheConfigManager.getInstance().getPlacementVersion(placementId);

        boolean has = false;

        if ("2.0.0".equals(version)) {
            has = AdCacheRouter.getInstance().hasAvailableAd(placementId);

        }

        // The result is logged on every call, whatever the version.
        AdLogger.debug("VersionPolicyDispatcher" + "work for pid:" + placementId + ",telnono has available:" + has);

        return has;
    }

}
