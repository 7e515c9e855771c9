// Stand-in for AppLovin MAX (not available here): an interstitial (behaviour in
// StandInFullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Ignores the activity; stored local extra parameters are never read, unlike MAX's.
 */
public class MaxInterstitialAd extends StandInFullscreenAd<MaxAdListener> {

    private final Map<String, Object> localExtraParameters = new HashMap<>();

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }
}
