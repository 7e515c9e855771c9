/*
 * Base record for the banner, interstitial, native, rewarded, audio, app-open and video ad types.
 * It holds identity, request and session ids, source network details, pricing and an optional paid
 * listener as plain mutable fields. The subtypes add only format-specific data, so code that
 * handles any loaded ad works through these accessors. clone makes a shallow copy through
 * Object.clone: the copy keeps the runtime subtype and shares every reference, including the paid
 * listener.
 */
package com.talvirio.sdk.ads.entity;

import com.talvirio.sdk.ads.listener.OnAdPaidListener;

/**
 * An ad loaded for a placement. adId is the id the adapter gave it (the key of every registry), adType the
 * placement's ad type, networkSourceName the adapter name, sourceId the network unit id, cpm the unit's CPM and
 * revenue the USD value of one impression (-1 until known: the adapters then take it from the CPM).
 */
public class NoxAd implements Cloneable {

    private String adId;
    private String placementId;
    private String bidRequestId;
    private String sessionId;
    private String impId;
    /**
     * Boxed with a default of 0, so getAdType returns 0 until it is set. After setAdType(null) it
     * returns null, and auto-unboxing that into an int throws NullPointerException.
     */
    private Integer adType = 0;
    private int type;
    private String networkSourceName;
    private String sourceType;
    private String appId;
    private String sourceId;
    private float cpm;
    /**
     * The sentinel -1 keeps unknown revenue distinct from a real 0. For example, a freshly built
     * ad reports -1 until setRevenue(0.0025) stores the value of one impression.
     */
    private double revenue = -1;
    private String currency;
    private String precisionType;
    private String adFormat;
    private String realSourceName;
    private String realSourceId;
    /**
     * Held by reference, so clones share the same listener object and a paid event reported
     * through either copy reaches one callback.
     */
    private OnAdPaidListener adPaidListener;
    private long createTime;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getBidRequestId() {
        return bidRequestId;
    }

    public void setBidRequestId(String bidRequestId) {
        this.bidRequestId = bidRequestId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getImpId() {
        return impId;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNetworkSourceName() {
        return networkSourceName;
    }

    public void setNetworkSourceName(String networkSourceName) {
        this.networkSourceName = networkSourceName;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public float getCpm() {
        return cpm;
    }

    public void setCpm(float cpm) {
        this.cpm = cpm;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrecisionType() {
        return precisionType;
    }

    public void setPrecisionType(String precisionType) {
        this.precisionType = precisionType;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public String getRealSourceName() {
        return realSourceName;
    }

    public void setRealSourceName(String realSourceName) {
        this.realSourceName = realSourceName;
    }

    public String getRealSourceId() {
        return realSourceId;
    }

    public void setRealSourceId(String realSourceId) {
        this.realSourceId = realSourceId;
    }

    public OnAdPaidListener getAdPaidListener() {
        return adPaidListener;
    }

    public void setAdPaidListener(OnAdPaidListener adPaidListener) {
        this.adPaidListener = adPaidListener;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Shallow copy; null if the copy fails.
     */
    @Override
    public Object clone() {
        // Object.clone throws CloneNotSupportedException only for classes that do not implement
        // Cloneable. NoxAd implements it and its subclasses inherit that, so this catch is not
        // reached for any of them.
        try {
            // Callers cast the Object result back to the ad type: (BannerAd) banner.clone() yields
            // a BannerAd, because Object.clone keeps the runtime class.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
