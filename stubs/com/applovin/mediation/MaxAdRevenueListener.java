// Stand-in for AppLovin MAX (not available here): revenue (paid event) listener.
package com.applovin.mediation;

public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
