// Stand-in for AppLovin MAX (not available here): the ad the stand-in's loads answer with, carrying
// the ad unit id asked, its format, the placement it is shown for and a revenue.
package com.applovin.impl;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

public final class StandInMaxAd implements MaxAd {

    /** Revenue of one impression, in USD. */
    private static final double REVENUE = 0.0025;
    private static final String NETWORK_NAME = "StandInNetwork";

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;

    public StandInMaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    @Override
    public double getRevenue() {
        return REVENUE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public String getNetworkPlacement() {
        // Returns the ad unit id; real MAX gives the mediated network's own placement id.
        return adUnitId;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }
}
