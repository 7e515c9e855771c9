package com.talvirio.sdk.ads.bidding.event;

/**
 * The bid result of a placement, filled by BiddingManager and read by the show paths. Each pair of names
 * below stands for one BidEventInfo value.
 */
public class BidEvent extends BidEventInfo {

    /** The winning DspBid or NoxAd; kept out of any JSON. */
    private transient Object winEntity;

    /**
     * setBidType and setEventType write the same field, and the later call wins. The same holds
     * for setWinner and setSourceName, and for setPkgName and setShowPkgName.
     */
    public void setBidType(int bidType) {
        this.event = bidType;
    }

    public void setEventType(int eventType) {
        this.event = eventType;
    }

    /**
     * The notify id is reported as the event's requestId.
     */
    public void setBidderNotifyId(String bidderNotifyId) {
        this.requestId = bidderNotifyId;
    }

    public void setPlacementId(String placementId) {
        this.pid = placementId;
    }

    /** Winner: "TelnonoDsp", "Telnono", a third-party source or null. */
    public void setWinner(String winner) {
        this.winPlatform = winner;
    }

    public void setSourceName(String sourceName) {
        this.winPlatform = sourceName;
    }

    public String getSourceName() {
        return winPlatform;
    }

    public void setWinSource(String winSource) {
        this.winNetwork = winSource;
    }

    public void setWinEntity(Object winEntity) {
        this.winEntity = winEntity;
    }

    /**
     * Both getters return the winning DspBid or NoxAd, and callers cast it themselves.
     */
    public Object getBidData() {
        return winEntity;
    }

    public Object getBidObject() {
        return winEntity;
    }

    /**
     * The Nox source, source id and price are reported as the waterfall candidate.
     */
    public void setNoxSource(String noxSource) {
        this.waterfallSource = noxSource;
    }

    public void setNoxSourceId(String noxSourceId) {
        this.waterfallAdUnit = noxSourceId;
    }

    public void setNoxPrice(float noxPrice) {
        this.waterfallPrice = noxPrice;
    }

    /**
     * Only the ad unit is set here. The source and price use BidEventInfo's own setters.
     */
    public void setThirdSourceId(String thirdSourceId) {
        this.thirdAdUnit = thirdSourceId;
    }

    public void setPkgName(String pkgName) {
        this.packageName = pkgName;
    }

    public void setShowPkgName(String showPkgName) {
        this.packageName = showPkgName;
    }
}
