/*
 * Holds the data of a bid event as plain protected fields. The subclass BidEvent writes several of
 * these fields directly through its own setters, so fields that have only a getter here are set
 * only there.
 */
package com.talvirio.sdk.ads.bidding.event;

/**
 * A bid event as reported: event 1 bid, 2 impression, 3 click; the winning platform, network and price, and
 * the DSP, waterfall and third-party candidates with their prices.
 */
public class BidEventInfo {

    protected int event;
    /**
     * BidEvent stores the bidder notify id here.
     */
    protected String requestId;
    protected String packageName;
    /**
     * BidEvent's setWinner and setSourceName both write this field, so whichever is called last
     * decides its value.
     */
    protected String winPlatform;
    protected String winNetwork;
    protected float winPrice;
    protected String dspSource;
    protected float dspPrice;
    /**
     * BidEvent fills the waterfall fields through setNoxSource, setNoxSourceId and setNoxPrice.
     */
    protected String waterfallSource;
    protected String waterfallAdUnit;
    protected float waterfallPrice;
    protected String thirdSource;
    /**
     * The third-party ad unit is set through BidEvent's setThirdSourceId, while its source and
     * price have setters here.
     */
    protected String thirdAdUnit;
    protected float thirdPrice;
    /**
     * The placement the event belongs to, set through BidEvent's setPlacementId.
     */
    protected String pid;

    public int getEvent() {
        return event;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getWinPlatform() {
        return winPlatform;
    }

    public String getWinNetwork() {
        return winNetwork;
    }

    public float getWinPrice() {
        return winPrice;
    }

    public void setWinPrice(float winPrice) {
        this.winPrice = winPrice;
    }

    public String getDspSource() {
        return dspSource;
    }

    public void setDspSource(String dspSource) {
        this.dspSource = dspSource;
    }

    public float getDspPrice() {
        return dspPrice;
    }

    public void setDspPrice(float dspPrice) {
        this.dspPrice = dspPrice;
    }

    public String getWaterfallSource() {
        return waterfallSource;
    }

    public String getWaterfallAdUnit() {
        return waterfallAdUnit;
    }

    public float getWaterfallPrice() {
        return waterfallPrice;
    }

    public String getThirdSource() {
        return thirdSource;
    }

    public void setThirdSource(String thirdSource) {
        this.thirdSource = thirdSource;
    }

    public String getThirdAdUnit() {
        return thirdAdUnit;
    }

    public float getThirdPrice() {
        return thirdPrice;
    }

    public void setThirdPrice(float thirdPrice) {
        this.thirdPrice = thirdPrice;
    }

    public String getPid() {
        return pid;
    }
}
