/*
 * Public entry point for loading, showing and querying cached ads. Each call checks the placement
 * id and the placement's configured ad type, reports a problem to the caller's listener with code
 * -1, and otherwise passes the work to VersionPolicyDispatcher. Load calls validate through
 * checkPlacement, which looks placements up in AdPlacementManager and reports via startFailed.
 * Show calls look placements up in CacheConfigManager and report through each listener's own error
 * method. The type each method expects is checked by number: 2 native, 3 rewarded, 4 banner, 5
 * interstitial, 6 audio, 7 app open.
 */
package com.talvirio.sdk.adcache;

import android.text.TextUtils;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.utils.AdSizeUtils;

public class MediationManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MediationManager instance;

    public static MediationManager getInstance() {
        if (instance == null) {
            instance = new MediationManager();
        }
        return instance;
    }

    /**
     * Returns true when the caller must stop. It checks, in order, an empty id, an unknown
     * placement and a type mismatch, and reports only the first failure. Example: a placement
     * configured with type 4 passed to loadInterstitial, which expects 5, gets "ad type is wrong".
     */
    private boolean checkPlacement(String placement, int type, OnAdCacheStartListener listener) {
        if (TextUtils.isEmpty(placement)) {
            if (listener != null) {
                listener.startFailed(-1, "no placement");
            }
            return true;
        }
        PlacementEntity placementEntity = AdPlacementManager.getInstance().getPlacement(placement);
        Logger.log("MediationManager","invalid----" + placementEntity+ "----placement:" + placement);
        if (placementEntity == null) {
            if (listener != null) {
                listener.startFailed(-1, "placement not available");
            }
            return true;
        }
        if (placementEntity.getAdType() != type) {
            if (listener != null) {
                listener.startFailed(-1, "ad type is wrong,check your placement id!");
            }
            return true;
        }
        return false;
    }

    /**
     * count and size are forwarded unchanged once the type check passes.
     */
    public void loadNativeAd(int count, AdSize adSize, String placement, OnAdCacheStartListener listener) {
        if (checkPlacement(placement, 2, listener)) {
            return;
        }
        VersionPolicyDispatcher.getInstance().cacheAdByType(count, adSize, placement, listener);
    }

    /**
     * The size is checked only after the placement passes; a null size fails through startFailed.
     * retryCount is forwarded to cacheAdWithRetry unchanged.
     */
    public void loadBannerAd(AdSize adSize, String placement, int retryCount, OnAdCacheStartListener listener) {
        if (checkPlacement(placement, 4, listener)) {
            return;
        }
        AdSizeUtils.checkAdSize(adSize);
        if (adSize == null) {
            if (listener != null) {
                listener.startFailed(-1, "you must forget set AdSize");
            }
            return;
        }
        VersionPolicyDispatcher.getInstance().cacheAdWithRetry(adSize, placement, retryCount, listener);
    }

    /**
     * Expects type 7; the size is forwarded as given.
     */
    public void loadAppOpenAd(AdSize adSize, String placement, OnAdCacheStartListener listener) {
        if (checkPlacement(placement, 7, listener)) {
            return;
        }
        VersionPolicyDispatcher.getInstance().cacheAdBySize(adSize, placement, listener);
    }

    /**
     * Expects type 5; only the placement id is needed to start caching.
     */
    public void loadInterstitial(String placement, OnAdCacheStartListener listener) {
        if (checkPlacement(placement, 5, listener)) {
            return;
        }
        VersionPolicyDispatcher.getInstance().cacheAdById(placement, listener);
    }

    /**
     * The checks are written out here rather than using checkPlacement because failures go to
     * onInterstitialError and the placement comes from CacheConfigManager.
     */
    public void showInterstitial(String placement, OnInterstitialShowListener listener) {
        if (TextUtils.isEmpty(placement)) {
            if (listener != null) {
                listener.onInterstitialError(-1, "no placement");
            }
            return;
        }
        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(placement);
        Logger.log("MediationManager","invalid----" + placementEntity+ "----placement:" + placement);
        if (placementEntity == null) {
            if (listener != null) {
                listener.onInterstitialError(-1, "placement not available");
            }
            return;
        }
        if (placementEntity.getAdType() != 5) {
            if (listener != null) {
                listener.onInterstitialError(-1, "ad type is wrong,check your placement id!");
            }
            return;
        }
        VersionPolicyDispatcher.getInstance().showInterstitialAd(placement, listener);
    }

    /**
     * Same checks as the interstitial show, expecting type 3 and reporting through
     * onRewardedVideoError.
     */
    public void showRewardedVideo(String placement, OnRewardedVideoShowListener listener) {
        if (TextUtils.isEmpty(placement)) {
            if (listener != null) {
                listener.onRewardedVideoError(-1, "no placement");
            }
            return;
        }
        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(placement);
        Logger.log("MediationManager","invalid----" + placementEntity+ "----placement:" + placement);
        if (placementEntity == null) {
            if (listener != null) {
                listener.onRewardedVideoError(-1, "placement not available");
            }
            return;
        }
        if (placementEntity.getAdType() != 3) {
            if (listener != null) {
                listener.onRewardedVideoError(-1, "ad type is wrong,check your placement id!");
            }
            return;
        }
        VersionPolicyDispatcher.getInstance().showRewardedVideoAd(placement, listener);
    }


    /**
     * Expects type 6; the size goes to cacheAdDefault.
     */
    public void loadAudio(AdSize adSize, String placement, OnAdCacheStartListener listener) {
        if (checkPlacement(placement, 6, listener)) {
            return;
        }
        VersionPolicyDispatcher.getInstance().cacheAdDefault(adSize, placement, listener);
    }

    /**
     * Expects type 3; starts caching through cacheAdByPlacement.
     */
    public void loadRewardedVideo(String placement, OnAdCacheStartListener listener) {
        if (checkPlacement(placement, 3, listener)) {
            return;
        }
        VersionPolicyDispatcher.getInstance().cacheAdByPlacement(placement, listener);
    }

    /**
     * Same checks as the other show calls, expecting type 6 and reporting through onAudioError.
     */
    public void showAudio(String placement, OnAudioShowListener listener) {
        if (TextUtils.isEmpty(placement)) {
            if (listener != null) {
                listener.onAudioError(-1, "no placement");
            }
            return;
        }
        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(placement);
        Logger.log("MediationManager","invalid----" + placementEntity+ "----placement:" + placement);
        if (placementEntity == null) {
            if (listener != null) {
                listener.onAudioError(-1, "placement not available");
            }
            return;
        }
        if (placementEntity.getAdType() != 6) {
            if (listener != null) {
                listener.onAudioError(-1, "ad type is wrong,check your placement id!");
            }
            return;
        }
        VersionPolicyDispatcher.getInstance().showAudioAd(placement, listener);
    }

    /**
     * Same checks again, expecting type 7 and reporting through onAppOpenAdsError.
     */
    public void showAppOpenAd(String placement, OnAppOpenAdsShowListener listener) {
        if (TextUtils.isEmpty(placement)) {
            if (listener != null) {
                listener.onAppOpenAdsError(-1, "no placement");
            }
            return;
        }
        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(placement);
        Logger.log("MediationManager","invalid----" + placementEntity+ "----placement:" + placement);
        if (placementEntity == null) {
            if (listener != null) {
                listener.onAppOpenAdsError(-1, "placement not available");
            }
            return;
        }
        if (placementEntity.getAdType() != 7) {
            if (listener != null) {
                listener.onAppOpenAdsError(-1, "ad type is wrong,check your placement id!");
            }
            return;
        }
        VersionPolicyDispatcher.getInstance().showAppOpenAd(placement, listener);
    }


    /**
     * Returns false without asking the dispatcher when caching is disabled for the placement. No
     * empty-id or type check is done here.
     */
    public boolean isReady(String placement) {
        if (!CacheConfigManager.getInstance().isCacheEnabled(placement)) {
            return false;
        }
        return VersionPolicyDispatcher.getInstance().hasAvailableAd(placement);
    }

    /**
     * True only for a non-empty id whose cached placement has type 6. Unlike the show calls, it
     * reports nothing on failure.
     */
    private boolean isAudioPlacement(String placement) {
        if (TextUtils.isEmpty(placement)) {
            return false;
        }
        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacement(placement);
        Logger.log("MediationManager","invalid----" + placementEntity+ "----placement:" + placement);
        if (placementEntity == null) {
            return false;
        }

        if (placementEntity.getAdType() != 6) {
            return false;
        }
        return true;
    }

    /**
     * Empty, unknown and non-audio placements are ignored silently; otherwise the placement goes
     * to releaseAd.
     */
    public void playAudio(String placement) {
        if (!isAudioPlacement(placement)) return;
        VersionPolicyDispatcher.getInstance().releaseAd(placement);
    }

    /**
     * Same silent filter as playAudio, then the placement goes to destroyAd.
     */
    public void stopAudio(String placement) {
        if (!isAudioPlacement(placement)) return;
        VersionPolicyDispatcher.getInstance().destroyAd(placement);
    }
}
