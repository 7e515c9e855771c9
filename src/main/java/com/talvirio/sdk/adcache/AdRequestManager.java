/*
 * Runs cache refills for a placement's high and low pools. requestAd builds a Round of the pool's
 * units and starts as many loads as the pool's concurrency allows. Each finished load calls
 * onUnitDone, which starts the next unit until the pool is full or the units run out. A round that
 * ends without any fill hands the saved request settings to RetryManager and tells AdCacheRouter
 * the pool failed. Rounds are keyed by placement and priority, and a newer round makes the
 * callbacks of an older one ignored.
 */
package com.talvirio.sdk.adcache;

import com.talvirio.sdk.SdkLimitManager;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.AdRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.log.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The request pool of the cache. For each placement it keeps the last request settings and runs
 * the high (priority 1) and low (priority 0) pools' ad units as a waterfall, a few at a time, until
 * the pool's cache is full or the units are used up.
 */
public class AdRequestManager {

    private static AdRequestManager instance;

    /**
     * Stores the latest settings passed to saveTempEntity per placement; RetryManager gets them
     * back when a round ends unfilled.
     */
    private final Map<String, AdRequestTempEntity> tempEntities = new HashMap<>();
    /**
     * Holds at most one live round per "pid_priority" key; onUnitDone compares round identity
     * against this map.
     */
    private final Map<String, Round> rounds = new HashMap<>();

    /**
     * One pass over a pool's units.
     */
    private class Round {
        final String pid;
        final int priority;
        final MainContext context;
        final PlacementEntity placement;
        final AdSize adSize;
        final int nativeType;
        /**
         * A copy taken from the config, so config changes do not affect a round already running.
         */
        final List<AdUnitEntity> units;
        final List<AdRequestExecutor> executors = new ArrayList<>();
        /**
         * Index of the next unit to load; together with running, it is read and written only under
         * the manager's lock.
         */
        int next = 0;
        /**
         * Count of loads started and not yet finished; the round ends when this drops to 0 and no
         * unit could be started.
         */
        int running = 0;
        /**
         * Set once any unit fills, so the round does not trigger a retry.
         */
        boolean success = false;

        Round(String pid, int priority, MainContext context, PlacementEntity placement, AdSize adSize,
              int nativeType, List<AdUnitEntity> units) {
            this.pid = pid;
            this.priority = priority;
            this.context = context;
            this.placement = placement;
            this.adSize = adSize;
            this.nativeType = nativeType;
            this.units = units;
        }
    }

    public static synchronized AdRequestManager getInstance() {
        if (instance == null) {
            instance = new AdRequestManager();
        }
        return instance;
    }

    public synchronized void saveTempEntity(String pid, AdRequestTempEntity entity) {
        tempEntities.put(pid, entity);
    }

    public synchronized AdRequestTempEntity getTempEntity(String pid) {
        return tempEntities.get(pid);
    }

    /**
     * @param isRetry    1 when RetryManager asks again after a failed round, 0 otherwise
     * @param priority   1 for the high pool, 0 for the low pool
     * @param nativeType the native template type, passed on to every load (-1 for none)
     */
    public void requestAd(int isRetry, int priority, AdSize adSize, String pid, int nativeType) {
        PlacementEntity placement = AdPlacementManager.getInstance().getPlacement(pid);
        MainContext context = (MainContext) ContextProxy.getDefaultContext();
        if (placement == null || context == null) {
            return;
        }
        // A pool already at its configured cache size gets no new round.
        if (isPoolFull(pid, priority)) {
            return;
        }
        Round round;
        synchronized (this) {
            String key = key(pid, priority);
            Round old = rounds.get(key);
            // An old round with any executor that is unfinished and within its timeout blocks the
            // new request. Otherwise all of its executors are cancelled and the round is replaced,
            // so their late callbacks are ignored.
            if (old != null) {
                for (AdRequestExecutor executor : old.executors) {
                    // Still inside its timeout: this pool is being requested already.
                    if (!executor.isFinished() && executor.isWithinTimeout()) {
                        return;
                    }
                }
                for (AdRequestExecutor executor : old.executors) {
                    executor.cancel();
                }
            }
            List<AdUnitEntity> units = priority == 1
                    ? CacheConfigManager.getInstance().getHighPoolUnitsCopy(pid)
                    : CacheConfigManager.getInstance().getLowPoolUnitsCopy(pid);
            // An empty unit list removes any old round and starts nothing.
            if (units.isEmpty()) {
                rounds.remove(key);
                return;
            }
            round = new Round(pid, priority, context, placement, adSize, nativeType, units);
            rounds.put(key, round);
        }
        if (priority == 1) {
            SdkLimitManager.getInstance().setHighRequestTime(pid);
        } else {
            SdkLimitManager.getInstance().setLowRequestTime(pid);
        }
        AdLogger.log("[AdRequestManager]work for pid:" + pid + ",request start,priority:" + priority + ",retry:" + isRetry);
        // Concurrency is at least 1. For example, with concurrency 3 and 5 units, units 0 to 2
        // start now and units 3 and 4 start as earlier loads finish.
        int concurrent = Math.max(1, priority == 1
                ? CacheConfigManager.getInstance().getHighConcurrent(pid)
                : CacheConfigManager.getInstance().getLowConcurrent(pid));
        for (int i = 0; i < concurrent; i++) {
            startNext(round);
        }
    }

    /**
     * Starts the round's next unit. Returns false when none is left.
     */
    private boolean startNext(final Round round) {
        final AdUnitEntity unit;
        final AdRequestExecutor executor = new AdRequestExecutor();
        // The unit is claimed and counted under the lock, so two finishing loads never start the
        // same unit.
        synchronized (this) {
            if (round.next >= round.units.size()) {
                return false;
            }
            unit = round.units.get(round.next++);
            round.running++;
            round.executors.add(executor);
        }
        executor.load(round.priority, round.context, unit, round.adSize, round.placement, round.nativeType,
                new LifecycleListener() {
                    @Override
                    public void onStart() {
                        onUnitDone(round, false);
                    }

                    @Override
                    public void onComplete() {
                        onUnitDone(round, true);
                    }
                });
        return true;
    }

    private void onUnitDone(Round round, boolean success) {
        boolean ended;
        synchronized (this) {
            // Ignores callbacks from a round that has since been replaced or ended.
            if (rounds.get(key(round.pid, round.priority)) != round) {
                return;
            }
            round.running--;
            round.success |= success;
        }
        if (success) {
            if (round.priority == 1) {
                RetryManager.getInstance().cancelHighRetry(round.pid);
                CacheConfigManager.getInstance().increaseHighCount(round.pid);
            } else {
                RetryManager.getInstance().cancelLowRetry(round.pid);
                CacheConfigManager.getInstance().increaseLowCount(round.pid);
            }
        }
        // Each finished load starts at most one replacement. If one is started, the round is still
        // active and this method returns.
        if (!isPoolFull(round.pid, round.priority) && startNext(round)) {
            return;
        }
        synchronized (this) {
            // For example, with concurrency 2 and 2 units that both fail, the first to finish
            // leaves running at 1 and returns. The second brings running to 0, ends the round, and
            // since nothing filled, triggers the retry and failure report.
            ended = round.running == 0;
            if (ended) {
                rounds.remove(key(round.pid, round.priority));
            }
        }
        if (!ended || round.success) {
            return;
        }
        AdLogger.log("[AdRequestManager]work for pid:" + round.pid + ",no unit filled,priority:" + round.priority);
        if (round.priority == 1) {
            RetryManager.getInstance().handleHighRetry(getTempEntity(round.pid));
        } else {
            RetryManager.getInstance().handleLowRetry(getTempEntity(round.pid));
        }
        AdCacheRouter.getInstance().onRequestFailed(round.pid, round.priority);
    }

    private boolean isPoolFull(String pid, int priority) {
        if (priority == 1) {
            // A configured cache size of 0 or less makes the pool always count as full, so it is
            // never requested.
            return AdCacheManager.getInstance().getCount(pid) >= CacheConfigManager.getInstance().getHighCacheSize(pid);
        }
        return AdCacheManager.getInstance().getCountForType(pid) >= CacheConfigManager.getInstance().getLowCacheSize(pid);
    }

    private static String key(String pid, int priority) {
        // For example, "abc" at priority 1 gives the key "abc_1".
        return pid + "_" + priority;
    }
}
