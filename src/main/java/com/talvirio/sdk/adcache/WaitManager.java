package com.talvirio.sdk.adcache;

import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners waiting for an ad of a placement to be cached. Each listener is called once, on the
 * main thread, and then dropped.
 */
public class WaitManager {

    private static WaitManager instance;

    private final Map<String, List<OnWaitListener>> waiters = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized WaitManager getInstance() {
        if (instance == null) {
            instance = new WaitManager();
        }
        return instance;
    }

    /**
     * A placement that already has an ad available answers at once.
     */
    public void addWaitListener(String pid, OnWaitListener listener) {
        if (listener == null) {
            return;
        }
        // The listener is stored before the availability check. If an ad is cached between the
        // two, the notify from addToCache still finds it.
        synchronized (this) {
            List<OnWaitListener> list = waiters.get(pid);
            if (list == null) {
                list = new ArrayList<>();
                waiters.put(pid, list);
            }
            list.add(listener);
        }
        // If an ad is already available, every listener waiting on this placement is called, not
        // only the new one.
        if (VersionPolicyDispatcher.getInstance().hasAvailableAd(pid)) {
            notifyWaiters(pid);
        }
    }

    /**
     * Drops all listeners of the placement; none of them is called.
     */
    public synchronized void cancelWaiting(String pid) {
        waiters.remove(pid);
    }

    /**
     * Called when an ad of the placement has been cached.
     */
    public void notifyWaiters(final String pid) {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                List<OnWaitListener> list;
                synchronized (WaitManager.this) {
                    // The whole list is taken under the lock, so each listener is called once. A
                    // listener added during the callbacks goes into a new list and waits for the
                    // next cached ad.
                    list = waiters.remove(pid);
                }
                if (list == null) {
                    return;
                }
                for (OnWaitListener listener : list) {
                    listener.waitBack(pid);
                }
            }
        };
        // On the main thread the listeners run before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mainHandler.post(notify);
        }
    }
}
