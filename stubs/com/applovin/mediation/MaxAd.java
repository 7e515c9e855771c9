// Stand-in for AppLovin MAX (not available here): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {

    double getRevenue();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    String getAdUnitId();

    MaxAdFormat getFormat();
}
