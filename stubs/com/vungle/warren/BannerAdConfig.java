// Stand-in for the Vungle SDK 6 (not available here): the size a banner is loaded and shown with
// (the stand-in's banner view does not size itself by it).
package com.vungle.warren;

public class BannerAdConfig {

    public BannerAdConfig(AdConfig.AdSize adSize) {
    }
}
