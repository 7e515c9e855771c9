/*
 * Process-wide registry of banner agents and their delayed refresh tasks, all keyed by placement
 * ID. scheduleRefresh posts a task on a main-looper Handler, and when it runs the task looks up
 * the registered agent and calls load. cancelRefresh takes that task off again. Both methods are
 * synchronized over the handler and task maps.
 */
package com.talvirio.sdk.ads.banner;

import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.ads.configration.AdPlacementManager;

import java.util.HashMap;
import java.util.Map;

public class BannerAgentManager {
    private Map<String, BannerAgent> agents = new HashMap<String, BannerAgent>();
    private Map<String, Handler> handlers = new HashMap<String, Handler>();
    private Map<String, Runnable> refreshTasks = new HashMap<String, Runnable>();

    public static BannerAgentManager instance;

    public static BannerAgentManager getInstance() {
        if (instance == null) {
            instance = new BannerAgentManager();
        }
        return instance;
    }

    public synchronized void cancelRefresh(String placementId) {
        Runnable runnable = refreshTasks.get(placementId);
        Handler handler = handlers.get(placementId);
        // Acts only when both a handler and a task exist, and it drops the handler as well, so the
        // next scheduleRefresh creates a new one.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            refreshTasks.remove(placementId);
            handlers.remove(placementId);
        }
    }

    public void register(String placementId, BannerAgent agent) {
        agents.put(placementId, agent);
    }

    public BannerAgent getAgent(String placementId) {
        if (agents.containsKey(placementId)) {
            return agents.get(placementId);
        }
        return null;
    }

    public synchronized void scheduleRefresh(final String placementId) {
        int refreshTime = AdPlacementManager.getInstance().getBannerRefreshFrequency(placementId);
        // A frequency of -1 turns refresh off: nothing is posted, and any earlier pending task is
        // left as it was.
        if (refreshTime == -1) {
            return;
        }

        Handler handler = handlers.get(placementId);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            handlers.put(placementId, handler);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The agent is looked up when the task runs, so it is whichever agent was
                // registered last for this placement.
                getAgent(placementId).load();
            }
        };

        // Replaces the stored task and removes any older posted one, so only the newest is pending.
        Runnable previous = refreshTasks.put(placementId, runnable);
        if (previous != null) {
            handler.removeCallbacks(previous);
        }


        // The frequency is treated as seconds and multiplied in long arithmetic, so 30 becomes a
        // 30000 ms delay.
        handlers.get(placementId).postDelayed(runnable, refreshTime * 1000L);
    }
}
