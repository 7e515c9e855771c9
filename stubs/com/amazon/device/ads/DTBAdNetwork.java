// Stand-in for the Amazon Publisher Services SDK (not available here): mediating networks.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
