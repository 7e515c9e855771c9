/*
 * Provides two process-wide executors created once when the class loads. One is a cached pool that
 * starts threads on demand and reuses idle ones; the other is a single-thread executor that runs
 * its tasks one at a time in submission order. Both make daemon threads, so neither keeps the
 * process alive by itself.
 */
package com.talvirio.sdk.net.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's background threads: a shared work pool and a single-thread pool for work that must
 * run in order.
 */
public class ThreadPool {
    private static final ExecutorService WORK_POOL = Executors.newCachedThreadPool(factory("telnono-work-"));
    private static final ExecutorService SINGLE_POOL = Executors.newSingleThreadExecutor(factory("telnono-single-"));

    private static ThreadFactory factory(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Each factory has its own counter, so thread names run prefix1, prefix2 and so on
                // within each pool.
                Thread thread = new Thread(r, prefix + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static ExecutorService getWorkPool() {
        return WORK_POOL;
    }

    public static ExecutorService getExecutor() {
        return WORK_POOL;
    }

    public static ExecutorService getInstance() {
        return WORK_POOL;
    }

    public static ExecutorService getSinglePool() {
        return SINGLE_POOL;
    }
}
