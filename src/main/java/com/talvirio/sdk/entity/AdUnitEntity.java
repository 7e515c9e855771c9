/*
 * Mutable description of one ad unit, combining config values with per-unit state. Four fields
 * have only getters (loopTime, timeout, concurrentNum, apiKey), so they keep the value they were
 * populated with. Five have only setters (bannerAutoRefreshSupport, preBid, bidKeywords,
 * criteoBid, criteoAdUnitId), so they cannot be read through this class. The rest have both. clone
 * produces an independent copy, which lets one configured unit be reused with different per-copy
 * values.
 */
package com.talvirio.sdk.entity;

/**
 * One ad unit of a placement's waterfall. adSource is the network (adapter) name; the fields below apiKey
 * are local state set while the pools are built and loaded.
 */
public class AdUnitEntity implements Cloneable {

    private String adSource;
    private String adUnitId;
    private String networkAppId;
    private int adUnitType;
    /**
     * A float keeps about seven significant digits, so a cpm with more digits is rounded on
     * storage.
     */
    private float cpm;
    /**
     * loopTime has no setter while totalLoopTime has one, so only the total can be changed after
     * the unit is populated.
     */
    private int loopTime;
    private int timeout;
    private int concurrentNum;
    private String apiKey;
    private String sourceId;
    private int type;
    private int sortPosition;
    private int cachePoolFlag;
    private int totalLoopTime;
    /**
     * Two independent auto-refresh flags; only the third-party one can be read back here.
     */
    private boolean bannerAutoRefreshSupport;
    private boolean thirdBannerAutoRefreshSupport;
    private boolean preBid;
    private String bidKeywords;
    private boolean criteoBid;
    private String criteoAdUnitId;

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getNetworkAppId() {
        return networkAppId;
    }

    public void setNetworkAppId(String networkAppId) {
        this.networkAppId = networkAppId;
    }

    public int getAdUnitType() {
        return adUnitType;
    }

    public void setAdUnitType(int adUnitType) {
        this.adUnitType = adUnitType;
    }

    public float getCpm() {
        return cpm;
    }

    public void setCpm(float cpm) {
        this.cpm = cpm;
    }

    public int getLoopTime() {
        return loopTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getConcurrentNum() {
        return concurrentNum;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSortPosition() {
        return sortPosition;
    }

    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition;
    }

    public int getCachePoolFlag() {
        return cachePoolFlag;
    }

    public void setCachePoolFlag(int cachePoolFlag) {
        this.cachePoolFlag = cachePoolFlag;
    }

    public int getTotalLoopTime() {
        return totalLoopTime;
    }

    public void setTotalLoopTime(int totalLoopTime) {
        this.totalLoopTime = totalLoopTime;
    }

    public void setBannerAutoRefreshSupport(boolean bannerAutoRefreshSupport) {
        this.bannerAutoRefreshSupport = bannerAutoRefreshSupport;
    }

    public boolean isThirdBannerAutoRefreshSupport() {
        return thirdBannerAutoRefreshSupport;
    }

    public void setThirdBannerAutoRefreshSupport(boolean thirdBannerAutoRefreshSupport) {
        this.thirdBannerAutoRefreshSupport = thirdBannerAutoRefreshSupport;
    }

    public void setPreBid(boolean preBid) {
        this.preBid = preBid;
    }

    public void setBidKeywords(String bidKeywords) {
        this.bidKeywords = bidKeywords;
    }

    public void setCriteoBid(boolean criteoBid) {
        this.criteoBid = criteoBid;
    }

    public void setCriteoAdUnitId(String criteoAdUnitId) {
        this.criteoAdUnitId = criteoAdUnitId;
    }

    /**
     * Shallow copy; null if the copy fails.
     */
    @Override
    public Object clone() {
        try {
            // Object.clone copies every field as is. Each field here is a primitive or an
            // immutable String, so the copy shares no mutable state: a later setter call on the
            // copy leaves the original unchanged, and the reverse also holds.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable, and this
            // class does. Callers still get an Object back and must cast it.
            return null;
        }
    }
}
