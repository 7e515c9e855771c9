// Stand-in for the Vungle SDK 6 (not available here): the size a banner is loaded and shown with.
package com.vungle.warren;

public class BannerAdConfig {

    private final AdConfig.AdSize adSize;

    public BannerAdConfig(AdConfig.AdSize adSize) {
        this.adSize = adSize;
    }
}
