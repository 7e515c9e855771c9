// Stand-in for the Amazon Publisher Services SDK (not available here): names the mediating network
// (the stand-in serves the same bids for any).
package com.amazon.device.ads;

public class DTBAdNetworkInfo {

    public DTBAdNetworkInfo(DTBAdNetwork network) {
    }
}
