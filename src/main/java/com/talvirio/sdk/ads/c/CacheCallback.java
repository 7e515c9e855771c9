package com.talvirio.sdk.ads.c;

/**
 * Result of a cache job. A file download reports through onResult, a video cache task through
 * onCached; each caller overrides the one it receives, so both do nothing by default.
 */
public abstract class CacheCallback {

    /**
     * @param result the local path, or "-1" on failure
     * @param error  the failure reason, or null
     */
    public void onResult(String result, String error) {
    }

    /**
     * @param result    "-1" on failure
     * @param cachePath the cached file's path
     */
    public void onCached(String result, String cachePath) {
    }
}
