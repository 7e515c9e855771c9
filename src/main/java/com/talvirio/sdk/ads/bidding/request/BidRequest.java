package com.talvirio.sdk.ads.bidding.request;

import com.talvirio.sdk.export.entity.AdSize;

/**
 * A pending DSP bid request of a placement and the size it asks for.
 */
public class BidRequest {

    private String placementId;
    private AdSize adSize;

    /**
     * Neither value is checked for null and both are kept as given.
     */
    public BidRequest(String placementId, AdSize adSize) {
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
