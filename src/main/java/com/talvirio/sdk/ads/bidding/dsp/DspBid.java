package com.talvirio.sdk.ads.bidding.dsp;

import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.entity.SDKBidResponseEntity;

import java.util.List;

/**
 * One DSP bid for a placement: the bid response it came with, its CPM price and the ids used to
 * report on it.
 */
public class DspBid<T> {

    private T entity;
    /**
     * The CPM that DspBidManager.getMaxPriceBid compares.
     */
    private float price;
    private String requestId;
    private String bidderName;
    private String cacheKey;
    /**
     * If this is empty when the bid is stored, DspBidManager.putBid fills it from the placement's
     * request.
     */
    private String bidderNotifyId;

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setBidderName(String bidderName) {
        this.bidderName = bidderName;
    }

    /**
     * The bidder's name, reported as the DSP source of the bid.
     */
    public String getSourceName() {
        return bidderName;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getBidderNotifyId() {
        return bidderNotifyId;
    }

    public void setBidderNotifyId(String bidderNotifyId) {
        this.bidderNotifyId = bidderNotifyId;
    }

    /**
     * The id of the first ad of the bid response, or null when the bid holds no such ad.
     */
    public String getAdId() {
        // An entity of any other type gives null, as does a response with a null or empty ad list.
        if (entity instanceof SDKBidResponseEntity) {
            List<OfflineAd> ads = ((SDKBidResponseEntity) entity).getAdDatas();
            if (ads != null && !ads.isEmpty() && ads.get(0) != null) {
                return ads.get(0).getAdId();
            }
        }
        return null;
    }
}
