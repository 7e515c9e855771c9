/*
 * Holds two lazily created, shared executors for background work, a single-thread executor and a
 * pool, both building threads with FBThreadFactory.
 */
package com.talvirio.sdk.ads.adapters.facebook;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FBThreadUtils {

    private static ExecutorService singleThreadExecutor;
    private static ExecutorService sdkThreadExecutor;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * CPU count minus one, clamped to 2..4: 8 CPUs give 4, 4 give 3, 2 give 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 60;
    private static final String AD_SDK_THREAD_NAME_PREFIX = "nfb_";

    public static ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null){
            singleThreadExecutor = Executors.newSingleThreadExecutor(new FBThreadFactory());
        }
        return singleThreadExecutor;
    }

    public static ExecutorService getThreadExecutor() {
        if (sdkThreadExecutor == null) {
            // With the unbounded LinkedBlockingQueue, extra tasks wait in the queue once core
            // threads are busy, so the pool stays at CORE_POOL_SIZE threads and MAXIMUM_POOL_SIZE
            // (17 for 8 CPUs) is not reached.
            sdkThreadExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), new FBThreadFactory());
        }
        return sdkThreadExecutor;
    }

    public static String getThreadPrefix(){
        return AD_SDK_THREAD_NAME_PREFIX;
    }


}
