package com.talvirio.sdk.crazycache.entity;

/**
 * A tier of a request pool, chosen by the current load count.
 */
public class SSPMediationAdRequestPoolSettingEntity {

    /**
     * A tier covers load counts from requestCountMin to requestCountMax; its concurrentNum and
     * cacheSize then apply.
     */
    private int requestCountMin;
    private int requestCountMax;
    private int concurrentNum;
    private int cacheSize;

    public int getRequestCountMin() {
        return requestCountMin;
    }

    public int getRequestCountMax() {
        return requestCountMax;
    }

    public int getConcurrentNum() {
        return concurrentNum;
    }

    public int getCacheSize() {
        return cacheSize;
    }
}
