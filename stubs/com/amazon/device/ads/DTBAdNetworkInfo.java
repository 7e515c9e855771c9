// Stand-in for the Amazon Publisher Services SDK (not available here): names the mediating network.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {

    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
