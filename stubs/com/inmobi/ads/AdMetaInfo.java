// Stand-in for the InMobi SDK 10 (not available here): details of a loaded ad (none kept).
package com.inmobi.ads;

public class AdMetaInfo {

    AdMetaInfo() {
    }
}
