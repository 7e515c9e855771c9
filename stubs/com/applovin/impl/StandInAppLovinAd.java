// Stand-in for the AppLovin SDK (not available here): the legacy ad the stand-in's loads answer
// with, each with its own non-zero id number.
package com.applovin.impl;

import com.applovin.sdk.AppLovinAd;

import java.util.concurrent.atomic.AtomicLong;

public final class StandInAppLovinAd implements AppLovinAd {

    private static final AtomicLong AD_IDS = new AtomicLong();

    private final long adIdNumber = AD_IDS.incrementAndGet();

    @Override
    public long getAdIdNumber() {
        return adIdNumber;
    }
}
