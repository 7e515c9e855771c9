// Stand-in for the AppLovin SDK (not available here): loads an ad for a zone. The answer comes on
// the main looper: adReceived with a new ad, or failedToReceiveAd(204) for a zone id containing
// "fail".
package com.applovin.sdk;

import com.applovin.impl.StandInAppLovinAd;

import standin.Delivery;

public class AppLovinAdService {

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        Delivery.answerLoad(zoneId, () -> listener.failedToReceiveAd(204),
                () -> listener.adReceived(new StandInAppLovinAd()));
    }
}
