/*
 * Writes placement events to the SDK debug log and keeps in-memory counts of impressions and
 * clicks per placement. Each record call increments the count for its id and logs the new total.
 * The counts last only as long as the singleton.
 */
package com.talvirio.sdk.salog;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.log.AdLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Placement step log (start, success, close …) with per-placement impression and click counts.
 * There is no SA endpoint, so the entries go to the SDK log.
 */
public class SALogManager {

    private static final String TAG = "SALogManager";

    private static SALogManager instance;

    private BaseContext context;
    private final Map<String, Integer> impressionCounts = new HashMap<>();
    private final Map<String, Integer> clickCounts = new HashMap<>();

    public static synchronized SALogManager getInstance() {
        if (instance == null) {
            instance = new SALogManager();
        }
        return instance;
    }

    public void setContext(BaseContext context) {
        this.context = context;
    }

    public void logEvent(String placementId, String event) {
        AdLogger.debug(TAG, "pid:" + placementId + ",event:" + event);
    }

    /**
     * Synchronized because the two HashMaps are not thread-safe; both record methods lock the same
     * instance.
     */
    public synchronized void recordImpression(String placementId) {
        AdLogger.debug(TAG, "pid:" + placementId + ",impressions:" + increase(impressionCounts, placementId));
    }

    public synchronized void recordClick(String placementId) {
        AdLogger.debug(TAG, "pid:" + placementId + ",clicks:" + increase(clickCounts, placementId));
    }

    private static int increase(Map<String, Integer> counts, String placementId) {
        Integer count = counts.get(placementId);
        // With no entry yet the count becomes 1; an entry of 4 becomes 5. A null id is a valid
        // HashMap key and is counted as well.
        int next = count == null ? 1 : count + 1;
        counts.put(placementId, next);
        return next;
    }
}
