// Stand-in for the Smaato SDK (not available here): the banner sizes the project asks for.
package com.smaato.sdk.banner.ad;

public enum BannerAdSize {
    XX_LARGE_320x50,
    MEDIUM_RECTANGLE_300x250
}
