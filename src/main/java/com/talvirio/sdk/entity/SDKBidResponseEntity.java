package com.talvirio.sdk.entity;

import java.util.List;
import java.util.Map;

/**
 * Reply of the SSP bid endpoint. adDatas holds the DSP/offline/promo ads; containTopBid, keywords and
 * seatbid are the pre-bid part. requestId, criteoBid and criteoAdUnitId are local.
 */
public class SDKBidResponseEntity {

    private String id;
    private List<OfflineAd> adDatas;
    /**
     * The elements are untyped; only whether the list is empty is read here.
     */
    private List<Object> seatbid;
    private String keywords;
    private Map<String, String> keywordsMap;
    private boolean containTopBid;
    /**
     * Local fields, set after the reply is parsed and never sent by the server.
     */
    private String requestId;
    private boolean criteoBid;
    private String criteoAdUnitId;
    /**
     * transient, so success is never read from the reply or written with it. It holds only what
     * parseBidData computed.
     */
    private transient boolean success;

    /**
     * Decides whether the reply carries a bid: at least one ad, or a top pre-bid, or a seat bid.
     */
    public void parseBidData() {
        // Any one source is enough, and null lists count as empty. For example, an empty adDatas
        // with containTopBid true still succeeds. The setters do not recompute success, so call
        // this again after changing the inputs.
        success = (adDatas != null && !adDatas.isEmpty())
                || containTopBid
                || (seatbid != null && !seatbid.isEmpty());
    }

    /**
     * The result of parseBidData; false before it ran.
     */
    public boolean isSuccess() {
        return success;
    }

    public List<OfflineAd> getAdDatas() {
        return adDatas;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Object> getSeatbid() {
        return seatbid;
    }

    public void setSeatbid(List<Object> seatbid) {
        this.seatbid = seatbid;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public Map<String, String> getKeywordsMap() {
        return keywordsMap;
    }

    public void setKeywordsMap(Map<String, String> keywordsMap) {
        this.keywordsMap = keywordsMap;
    }

    public boolean isContainTopBid() {
        return containTopBid;
    }

    public void setContainTopBid(boolean containTopBid) {
        this.containTopBid = containTopBid;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isCriteoBid() {
        return criteoBid;
    }

    public void setCriteoBid(boolean criteoBid) {
        this.criteoBid = criteoBid;
    }

    public String getCriteoAdUnitId() {
        return criteoAdUnitId;
    }

    public void setCriteoAdUnitId(String criteoAdUnitId) {
        this.criteoAdUnitId = criteoAdUnitId;
    }
}
