/*
 * Starts ad caching for a placement and reports the outcome, and shows cached ads through the
 * adapters that loaded them. cacheAd saves the request settings and posts a request;
 * AdCacheManager calls onAdCached and AdRequestManager calls onRequestFailed, and these two settle
 * the pending start listener on the main thread. Each show call polls the cache, passes the ad to
 * its adapter and posts a refill when the ad ends, errors or cannot be shown. The pending listener
 * and pool set are shared under this object's lock, and a start stays pending until one of the two
 * callbacks settles it.
 */
package com.talvirio.sdk.adcache;

import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.SdkLimitManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.AdapterShowBridge;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.AdRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.AdLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The hub of the cache for placements of config version 2.0.0. cacheAd saves the request and
 * starts the placement's waterfall through SdkLimitManager and AdRequestManager; the start
 * listener hears startSuccess once an ad of the placement is cached, or startFailed once every
 * pool came back empty. The show calls take the best cached ad and hand it to the adapter that
 * loaded it, and refill the cache when the ad closes or fails.
 */
public class AdCacheRouter {

    private static AdCacheRouter instance;

    /**
     * Start listeners may be settled from loader threads, so runOnMain uses this handler to post
     * them to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one pending listener per placement; it is removed by whichever of onAdCached
     * or onRequestFailed settles the start first.
     */
    private final Map<String, OnAdCacheStartListener> startListeners = new HashMap<>();
    /**
     * The pools (1 high, 0 low) of a pending start that have not yet come back empty.
     */
    private final Map<String, Set<Integer>> pendingPools = new HashMap<>();
    /**
     * Keeps the last audio ad shown per placement; entries are replaced by later shows and never
     * removed here.
     */
    private final Map<String, AudioAd> shownAudioAds = new HashMap<>();

    public static synchronized AdCacheRouter getInstance() {
        if (instance == null) {
            instance = new AdCacheRouter();
        }
        return instance;
    }

    /**
     * @param nativeType the native template type of the request (-1 for none)
     */
    public void cacheAd(AdSize adSize, String pid, int nativeType, OnAdCacheStartListener listener) {
        // Without a default context no request can be loaded, so the start fails at once on the
        // caller's thread.
        if (ContextProxy.getDefaultContext() == null) {
            if (listener != null) {
                listener.startFailed(-1, "system error");
            }
            return;
        }
        // Only pools that have units configured are tracked, so onRequestFailed waits for just
        // those pools to fail. For example, with units only in the low pool, the set is {0}.
        Set<Integer> pools = new HashSet<>();
        if (hasUnits(CacheConfigManager.getInstance().getHighPoolUnits(pid))) {
            pools.add(1);
        }
        if (hasUnits(CacheConfigManager.getInstance().getLowPoolUnits(pid))) {
            pools.add(0);
        }
        if (pools.isEmpty()) {
            if (listener != null) {
                listener.startFailed(-1, "no ad unit");
            }
            return;
        }
        AdLogger.log("[AdCacheRouter]work for pid:" + pid + ",cache start");
        AdRequestTempEntity tempEntity = new AdRequestTempEntity();
        tempEntity.setPlacementId(pid);
        tempEntity.setAdSize(adSize);
        tempEntity.setNativeType(nativeType);
        AdRequestManager.getInstance().saveTempEntity(pid, tempEntity);
        // If ads are already cached, the start succeeds at once on the caller's thread and no
        // listener is stored, but a request is still posted below to top the pools up. A second
        // pending start for the same placement replaces the earlier listener and pool set.
        if (listener != null) {
            if (AdCacheManager.getInstance().getCacheSize(pid) > 0) {
                listener.startSuccess();
            } else {
                synchronized (this) {
                    startListeners.put(pid, listener);
                    pendingPools.put(pid, pools);
                }
            }
        }
        CacheConfigManager.getInstance().refreshPoolFlags(pid);
        SdkLimitManager.getInstance().postRequest(pid);
    }

    /**
     * Called by AdCacheManager when an ad of the placement has been cached.
     */
    void onAdCached(String pid) {
        final OnAdCacheStartListener listener;
        synchronized (this) {
            // The listener is removed under the lock so that a start that raced with
            // onRequestFailed is reported only once.
            listener = startListeners.remove(pid);
            pendingPools.remove(pid);
        }
        if (listener != null) {
            // startSuccess is called at most once per stored listener, and always on the main
            // thread.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.startSuccess();
                }
            });
        }
    }

    /**
     * Called by AdRequestManager when a pool's waterfall ended without an ad.
     */
    void onRequestFailed(String pid, int priority) {
        final OnAdCacheStartListener listener;
        synchronized (this) {
            // No entry means no start is pending, or it was already settled by a cached ad.
            Set<Integer> pools = pendingPools.get(pid);
            if (pools == null) {
                return;
            }
            // Failure is reported only after every tracked pool has failed and the cache is still
            // empty. With {1,0}: a high failure leaves {0} and returns; the low failure then
            // empties the set and, if no ad was cached meanwhile, startFailed is called.
            pools.remove(priority);
            if (!pools.isEmpty() || AdCacheManager.getInstance().getCacheSize(pid) > 0) {
                return;
            }
            pendingPools.remove(pid);
            listener = startListeners.remove(pid);
        }
        if (listener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.startFailed(-1, "no fill");
                }
            });
        }
    }

    public boolean hasAvailableAd(String pid) {
        return AdCacheManager.getInstance().peekAd(pid) != null;
    }

    public void showAd(final String pid, final OnInterstitialShowListener listener) {
        // pollAd takes the best ad of any type out of the cache. If that ad is not an
        // interstitial, or its network has no available adapter, it is reported as an adapter
        // error; an empty cache gives "no source". Either way a refill is posted.
        NoxAd ad = AdCacheManager.getInstance().pollAd(pid);
        AbstractAdapter adapter = ad instanceof InterstitialAd ? getAdapter(ad) : null;
        if (adapter == null) {
            refill(pid);
            if (listener != null) {
                listener.onInterstitialError(-1, ad == null ? "no source" : "adapter error");
            }
            return;
        }
        // The bridge forwards events to the caller's listener, and the hooks post a refill when
        // the ad ends.
        adapter.showAdapterInterstitialAd((InterstitialAd) ad, AdapterShowBridge.interstitial(refillHooks(pid), listener));
    }

    public void showAd(final String pid, final OnRewardedVideoShowListener listener) {
        NoxAd ad = AdCacheManager.getInstance().pollAd(pid);
        AbstractAdapter adapter = ad instanceof RewardedVideoAd ? getAdapter(ad) : null;
        if (adapter == null) {
            refill(pid);
            if (listener != null) {
                listener.onRewardedVideoError(-1, ad == null ? "no source" : "adapter error");
            }
            return;
        }
        adapter.showAdapterRewardedVideo((RewardedVideoAd) ad, AdapterShowBridge.rewardedVideo(refillHooks(pid), listener));
    }

    /**
     * The shown audio ad is kept so that releaseAd and destroyAd can pause and resume it.
     */
    public void showAd(final String pid, final OnAudioShowListener listener) {
        NoxAd ad = AdCacheManager.getInstance().pollAd(pid);
        AbstractAdapter adapter = ad instanceof AudioAd ? getAdapter(ad) : null;
        if (adapter == null) {
            refill(pid);
            if (listener != null) {
                listener.onAudioError(-1, ad == null ? "no source" : "adapter error");
            }
            return;
        }
        // The ad is recorded before the show so that releaseAd and destroyAd can reach it while it
        // plays.
        synchronized (this) {
            shownAudioAds.put(pid, (AudioAd) ad);
        }
        // The wrapper forwards every event and posts a refill on error or close, because the shown
        // ad has already left the cache.
        adapter.showAdapterAudioAd((AudioAd) ad, new OnAudioShowListener() {
            @Override
            public void onAudioImpression() {
                if (listener != null) {
                    listener.onAudioImpression();
                }
            }

            @Override
            public void onAudioClick() {
                if (listener != null) {
                    listener.onAudioClick();
                }
            }

            @Override
            public void onAudioError(int code, String msg) {
                refill(pid);
                if (listener != null) {
                    listener.onAudioError(code, msg);
                }
            }

            @Override
            public void onAudioClose() {
                refill(pid);
                if (listener != null) {
                    listener.onAudioClose();
                }
            }

            @Override
            public void onAudioReward() {
                if (listener != null) {
                    listener.onAudioReward();
                }
            }
        });
    }

    public void showAd(final String pid, final OnAppOpenAdsShowListener listener) {
        NoxAd ad = AdCacheManager.getInstance().pollAd(pid);
        AbstractAdapter adapter = ad instanceof AppOpenAd ? getAdapter(ad) : null;
        if (adapter == null) {
            refill(pid);
            if (listener != null) {
                listener.onAppOpenAdsError(-1, ad == null ? "no source" : "adapter error");
            }
            return;
        }
        // As with the audio wrapper, only error and close post a refill; impressions and clicks
        // just pass through.
        adapter.showAdapterAppOpenAd((AppOpenAd) ad, new OnAppOpenAdsShowListener() {
            @Override
            public void onAppOpenAdsImpression() {
                if (listener != null) {
                    listener.onAppOpenAdsImpression();
                }
            }

            @Override
            public void onAppOpenAdsClick() {
                if (listener != null) {
                    listener.onAppOpenAdsClick();
                }
            }

            @Override
            public void onAppOpenAdsError(int code, String msg) {
                refill(pid);
                if (listener != null) {
                    listener.onAppOpenAdsError(code, msg);
                }
            }

            @Override
            public void onAppOpenAdsClose() {
                refill(pid);
                if (listener != null) {
                    listener.onAppOpenAdsClose();
                }
            }
        });
    }

    /**
     * Reached from Telnono.pauseAudioAd (through MediationManager.playAudio): pauses the audio ad
     * shown on the placement.
     */
    public void releaseAd(String pid) {
        AudioAd ad = getShownAudioAd(pid);
        // Nothing happens if no audio ad has been shown on the placement or its network adapter is
        // no longer available.
        AbstractAdapter adapter = ad == null ? null : getAdapter(ad);
        if (adapter != null) {
            adapter.pauseAdapterAudioAd(ad);
        }
    }

    /**
     * Reached from Telnono.resumeAudioAd (through MediationManager.stopAudio): resumes the audio ad
     * shown on the placement.
     */
    public void destroyAd(String pid) {
        AudioAd ad = getShownAudioAd(pid);
        AbstractAdapter adapter = ad == null ? null : getAdapter(ad);
        if (adapter != null) {
            adapter.resumeAdapterAudioAd(ad);
        }
    }

    private synchronized AudioAd getShownAudioAd(String pid) {
        return shownAudioAds.get(pid);
    }

    private static boolean hasUnits(List<AdUnitEntity> units) {
        // A null unit list counts as no units.
        return units != null && !units.isEmpty();
    }

    private static AbstractAdapter getAdapter(NoxAd ad) {
        // The adapter is looked up by the ad's network source name each time, so an adapter that
        // has become unavailable yields null.
        return AdUnitManager.getInstance().getAvailableAdapter(ad.getNetworkSourceName());
    }

    private static void refill(String pid) {
        SdkLimitManager.getInstance().postRequest(pid);
    }

    /**
     * Refills the cache when the shown ad closes or fails.
     */
    private static AdapterShowBridge.Hooks refillHooks(final String pid) {
        return new AdapterShowBridge.Hooks() {
            @Override
            public void onEnd() {
                refill(pid);
            }
        };
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so the callback happens before the caller
        // returns; otherwise it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
