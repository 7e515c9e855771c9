package com.talvirio.sdk.adcache;

import com.talvirio.sdk.SdkLimitManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.log.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ads cached per placement. Each placement has a high pool (cache pool flag 1) and a low pool
 * (flag 0), each kept in sortPosition order, lower first. The best ad is the first one of the high
 * pool, then of the low pool, that its adapter still finds valid; invalid ads are dropped on the
 * way. Native ads shown in a feed can be bound to a list index ("fixed data for feed").
 */
public class AdCacheManager {

    private static AdCacheManager instance;

    private final Map<String, List<CachedAd>> highPools = new HashMap<>();
    private final Map<String, List<CachedAd>> lowPools = new HashMap<>();
    private final Map<String, Map<Integer, NativeAd>> fixedNativeAds = new HashMap<>();
    private final Set<String> fetchingPlacements = new HashSet<>();

    private static class CachedAd {
        final NoxAd ad;
        final int sortPosition;

        CachedAd(NoxAd ad, int sortPosition) {
            this.ad = ad;
            this.sortPosition = sortPosition;
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /**
     * position is the native template type the request carried (-1 for none); the native ad
     * already holds it as its template type.
     */
    public void addToCache(int cachePoolFlag, AdSize adSize, PlacementEntity placement, int position, int sortPosition, NoxAd ad) {
        if (placement == null || ad == null) {
            return;
        }
        String pid = placement.getPlacementId();
        synchronized (this) {
            // Any flag other than 1 selects the low pool, so it is not only 0.
            List<CachedAd> pool = getPool(cachePoolFlag == 1 ? highPools : lowPools, pid);
            int index = 0;
            // The new ad goes after every entry with an equal or lower sortPosition, so ties keep
            // their arrival order. Example: positions [1,3,3,5] plus a 3 puts it at index 3,
            // between the second 3 and the 5.
            while (index < pool.size() && pool.get(index).sortPosition <= sortPosition) {
                index++;
            }
            pool.add(index, new CachedAd(ad, sortPosition));
        }
        // The log, waiter calls and router call run outside the lock, so their listeners can call
        // back into this cache.
        AdLogger.log("[AdCacheManager]work for pid:" + pid + ",ad cached,pool:" + cachePoolFlag + ",size:" + getCacheSize(pid));
        WaitManager.getInstance().notifyWaiters(pid);
        AdCacheRouter.getInstance().onAdCached(pid);
    }

    public void addToCache(int cachePoolFlag, AdSize adSize, PlacementEntity placement, int sortPosition, NoxAd ad) {
        addToCache(cachePoolFlag, adSize, placement, -1, sortPosition, ad);
    }

    /**
     * Number of ads in the high pool.
     */
    public synchronized int getCount(String pid) {
        List<CachedAd> pool = highPools.get(pid);
        return pool == null ? 0 : pool.size();
    }

    /**
     * Number of ads in the low pool.
     */
    public synchronized int getCountForType(String pid) {
        List<CachedAd> pool = lowPools.get(pid);
        return pool == null ? 0 : pool.size();
    }

    public synchronized int getCacheSize(String pid) {
        return getCount(pid) + getCountForType(pid);
    }

    /**
     * Takes the ad for a banner view: the best one when backupCursor is -1, else the
     * backupCursor-th valid candidate, so each backup view gets an ad of its own. A take starts a
     * refill.
     */
    public NoxAd getCachedAd(String pid, int backupCursor) {
        // -1 and 0 both mean the best ad. Each backup view asks with its own cursor, so it skips
        // that many valid ads and gets one no other view holds.
        NoxAd ad = take(pid, null, Math.max(0, backupCursor));
        if (ad != null) {
            SdkLimitManager.getInstance().postRequest(pid);
        }
        return ad;
    }

    /**
     * index -1 takes the best native ad. An index of 0 or more binds a native ad to that list
     * index and returns the same ad on later calls until clearCache.
     */
    public NativeAd getNativeAd(String pid, int index) {
        if (index >= 0) {
            synchronized (this) {
                Map<Integer, NativeAd> fixed = fixedNativeAds.get(pid);
                // A bound index keeps its ad. The ad is not checked for validity again and does
                // not start a refill.
                if (fixed != null && fixed.get(index) != null) {
                    return fixed.get(index);
                }
            }
        }
        // Only native ads are considered. Ads of other types are passed over and stay cached.
        NativeAd ad = (NativeAd) take(pid, NativeAd.class, 0);
        if (ad == null) {
            return null;
        }
        if (index >= 0) {
            synchronized (this) {
                Map<Integer, NativeAd> fixed = fixedNativeAds.get(pid);
                if (fixed == null) {
                    fixed = new HashMap<>();
                    fixedNativeAds.put(pid, fixed);
                }
                fixed.put(index, ad);
            }
        }
        SdkLimitManager.getInstance().postRequest(pid);
        return ad;
    }

    /**
     * The best valid ad, left in the cache.
     */
    public NoxAd peekAd(String pid) {
        // Invalid ads met on the way are still dropped and start a refill, even though this call
        // takes nothing.
        return find(pid, null, 0, false);
    }

    /**
     * The best valid ad, taken out of the cache.
     */
    public NoxAd pollAd(String pid) {
        return take(pid, null, 0);
    }

    /**
     * Drops every cached ad and every fixed index binding of the placement.
     */
    public synchronized void clearCache(String pid) {
        highPools.remove(pid);
        lowPools.remove(pid);
        fixedNativeAds.remove(pid);
    }

    public synchronized boolean isFetching(String pid) {
        return fetchingPlacements.contains(pid);
    }

    public synchronized void markFetching(String pid) {
        fetchingPlacements.add(pid);
    }

    /**
     * Clears only the fetching flag; the cached ads stay.
     */
    public synchronized void remove(String pid) {
        // The fetching flag is set and cleared only by markFetching and this call; clearCache
        // leaves it as it is.
        fetchingPlacements.remove(pid);
    }

    private NoxAd take(String pid, Class<? extends NoxAd> type, int skip) {
        return find(pid, type, skip, true);
    }

    /**
     * Walks the high pool, then the low pool, in order, dropping ads their adapter no longer finds
     * valid. Returns the skip-th valid ad of the given type (any type when null).
     */
    private NoxAd find(String pid, Class<? extends NoxAd> type, int skip, boolean remove) {
        // The pools are copied under the lock and checked outside it, so the adapter calls never
        // hold this lock.
        List<CachedAd> candidates = new ArrayList<>();
        synchronized (this) {
            addAll(candidates, highPools.get(pid));
            addAll(candidates, lowPools.get(pid));
        }
        boolean dropped = false;
        NoxAd result = null;
        for (CachedAd entry : candidates) {
            // Ads of another type neither count toward skip nor get validity-checked.
            if (type != null && !type.isInstance(entry.ad)) {
                continue;
            }
            if (!isValid(pid, entry.ad)) {
                removeEntry(pid, entry);
                dropped = true;
                continue;
            }
            // Only valid ads of the type count. Example: skip 1 passes over the first valid ad and
            // returns the second.
            if (skip-- > 0) {
                continue;
            }
            // Another thread may have taken this entry since the copy. Then the walk goes on to
            // the next candidate.
            if (remove && !removeEntry(pid, entry)) {
                continue;
            }
            result = entry.ad;
            break;
        }
        // One refill covers any number of dropped ads.
        if (dropped) {
            SdkLimitManager.getInstance().postRequest(pid);
        }
        return result;
    }

    private static void addAll(List<CachedAd> target, List<CachedAd> pool) {
        if (pool != null) {
            target.addAll(pool);
        }
    }

    private synchronized boolean removeEntry(String pid, CachedAd entry) {
        List<CachedAd> high = highPools.get(pid);
        List<CachedAd> low = lowPools.get(pid);
        // An entry sits in only one pool. The high pool is tried first and the low one only if the
        // high removal failed.
        return (high != null && high.remove(entry)) || (low != null && low.remove(entry));
    }

    private static boolean isValid(String pid, NoxAd ad) {
        return isAdAvailable(AdUnitManager.getInstance().getAvailableAdapter(ad.getNetworkSourceName()), ad, pid);
    }

    /**
     * Asks the adapter that loaded the ad whether it can still be shown; false without an adapter.
     * The adapters key their availability by the ad id; the placement id goes to the expiry switch.
     */
    public static boolean isAdAvailable(AbstractAdapter adapter, NoxAd ad, String pid) {
        if (adapter == null) {
            return false;
        }
        if (ad instanceof InterstitialAd) {
            return adapter.isAdapterInterstitialAvailable(ad.getAdId(), pid);
        } else if (ad instanceof RewardedVideoAd) {
            return adapter.isAdapterRewardedVideoAvailable(ad.getAdId(), pid);
        } else if (ad instanceof NativeAd) {
            return adapter.isAdapterNativeAdValid((NativeAd) ad);
        } else if (ad instanceof AppOpenAd) {
            return adapter.isAdapterAppOpenAdAvailable(ad.getAdId());
        } else if (ad instanceof AudioAd) {
            return adapter.isAdapterAudioAdAvailable(ad.getAdId());
        }
        // Ad types other than the five above count as available whenever an adapter exists.
        return true;
    }

    private static List<CachedAd> getPool(Map<String, List<CachedAd>> pools, String pid) {
        List<CachedAd> pool = pools.get(pid);
        if (pool == null) {
            pool = new ArrayList<>();
            pools.put(pid, pool);
        }
        return pool;
    }
}
