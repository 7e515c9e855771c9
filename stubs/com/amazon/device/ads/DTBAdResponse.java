// Stand-in for the Amazon Publisher Services SDK (not available here): a bid for the slots asked.
package com.amazon.device.ads;

public class DTBAdResponse {

    private final DTBAdSize[] sizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        this.sizes = sizes;
    }
}
