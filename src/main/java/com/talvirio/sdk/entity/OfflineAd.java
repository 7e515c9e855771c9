package com.talvirio.sdk.entity;

import com.talvirio.sdk.agreement.vast.VastEntity;

/**
 * One ad of a bid response ("adDatas"): adData is HTML (dataType 1) or VAST XML (dataType 2), price the CPM
 * as a number string. requestId, vastEntity and sourceCached are local.
 */
public class OfflineAd extends BaseOfflineAd {

    private String adId;
    private String adData;
    /**
     * The CPM is kept as a number string, so any comparison or sum has to parse it first.
     */
    private String price;
    private String bidderName;
    private String deeplink;
    private String bundle;
    /**
     * Not part of the reply; it stays null until setRequestId is called locally.
     */
    private String requestId;
    /**
     * transient keeps the parsed VAST object out of serialization, so a restored ad has it null
     * and must parse adData again.
     */
    private transient VastEntity vastEntity;
    /**
     * Local flag, false until setSourceCached sets it.
     */
    private boolean sourceCached;

    public String getAdId() {
        return adId;
    }

    public String getAdData() {
        return adData;
    }

    public String getPrice() {
        return price;
    }

    public String getBidderName() {
        return bidderName;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getBundle() {
        return bundle;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public VastEntity getVastEntity() {
        return vastEntity;
    }

    public void setVastEntity(VastEntity vastEntity) {
        this.vastEntity = vastEntity;
    }

    public boolean isSourceCached() {
        return sourceCached;
    }

    public void setSourceCached(boolean sourceCached) {
        this.sourceCached = sourceCached;
    }
}
