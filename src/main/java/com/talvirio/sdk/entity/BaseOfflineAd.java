/*
 * Plain mutable base holding the fields that a served offline ad and its stored row have in
 * common. Every field has a getter and a setter, and no method validates or derives anything.
 * Keeping fields consistent with one another (cached paths with online urls, counters with
 * tracking links) is left to callers.
 */
package com.talvirio.sdk.entity;

/**
 * Offline ad data shared by the bid response item (OfflineAd) and the database row (OfflineAdEntry).
 * From the server: dataType (1 HTML, 2 VAST), expireTime (epoch ms), impNoticeLink and the comma-separated
 * impTrackLinks/clickTrackLinks; the rest is local cache and tracking state.
 */
public class BaseOfflineAd {

    /**
     * Requested width and height in the units the caller chose; both stay 0 until set.
     */
    private int requestAdWidth;
    private int requestAdHeight;
    private int dataType;
    /**
     * Null until a local copy of the ad data is recorded.
     */
    private String adDataCachedPath;
    private long updateTime;
    /**
     * Left unset, expireTime is 0, which as epoch milliseconds lies long in the past.
     */
    private long expireTime;
    /**
     * Each of these holds several urls or paths as one string, so whoever sets them must join the
     * values, and whoever reads them must split them again.
     */
    private String sourceOnlineUrls;
    private String sourceCachedPaths;
    private String impNoticeLink;
    private String impTrackLinks;
    private String clickTrackLinks;
    /**
     * Plain int counters starting at 0. There is no increment method, so updating a counter means
     * a get followed by a set.
     */
    private int impCallbackTimes;
    private int clickCallbackTimes;

    public int getRequestAdWidth() {
        return requestAdWidth;
    }

    public void setRequestAdWidth(int requestAdWidth) {
        this.requestAdWidth = requestAdWidth;
    }

    public int getRequestAdHeight() {
        return requestAdHeight;
    }

    public void setRequestAdHeight(int requestAdHeight) {
        this.requestAdHeight = requestAdHeight;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getAdDataCachedPath() {
        return adDataCachedPath;
    }

    public void setAdDataCachedPath(String adDataCachedPath) {
        this.adDataCachedPath = adDataCachedPath;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getSourceOnlineUrls() {
        return sourceOnlineUrls;
    }

    public void setSourceOnlineUrls(String sourceOnlineUrls) {
        this.sourceOnlineUrls = sourceOnlineUrls;
    }

    public String getSourceCachedPaths() {
        return sourceCachedPaths;
    }

    public void setSourceCachedPaths(String sourceCachedPaths) {
        this.sourceCachedPaths = sourceCachedPaths;
    }

    public String getImpNoticeLink() {
        return impNoticeLink;
    }

    public void setImpNoticeLink(String impNoticeLink) {
        this.impNoticeLink = impNoticeLink;
    }

    public String getImpTrackLinks() {
        return impTrackLinks;
    }

    public void setImpTrackLinks(String impTrackLinks) {
        this.impTrackLinks = impTrackLinks;
    }

    public String getClickTrackLinks() {
        return clickTrackLinks;
    }

    public void setClickTrackLinks(String clickTrackLinks) {
        this.clickTrackLinks = clickTrackLinks;
    }

    public int getImpCallbackTimes() {
        return impCallbackTimes;
    }

    public void setImpCallbackTimes(int impCallbackTimes) {
        this.impCallbackTimes = impCallbackTimes;
    }

    public int getClickCallbackTimes() {
        return clickCallbackTimes;
    }

    public void setClickCallbackTimes(int clickCallbackTimes) {
        this.clickCallbackTimes = clickCallbackTimes;
    }
}
