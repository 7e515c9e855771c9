package com.talvirio.sdk.ads.adapters.facebook;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the Facebook bidding executors: named with FBThreadUtils' prefix and a counter shared
 * by both executors ("nfb_1", "nfb_2"...), daemon so that the pool's idle core threads never keep
 * the process alive.
 */
public class FBThreadFactory implements ThreadFactory {

    /**
     * Static, so every instance draws from one counter: thread names stay unique across both
     * executors, and the first thread ends in 1.
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger(1);

    public FBThreadFactory() {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, FBThreadUtils.getThreadPrefix() + THREAD_COUNT.getAndIncrement());
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }
}
