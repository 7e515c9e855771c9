/*
 * Runs the shared adapter flow against the Unity Ads placements, an interstitial and a rewarded
 * video. A failing unit must report No fill with code -1.
 */
package com.talvirio.sdk.ads.adapters.unityads;

import static org.junit.Assert.assertEquals;

import com.talvirio.sdk.ads.adapters.AdapterFlowTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_unityads_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_unityads_rewarded");
        // Only this adapter reports a playing event between start and finish, and its reward
        // carries 0.
        assertEquals("[start, playing, finish, rewarded 0, close]", events.toString());
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_unityads_interstitial_fail", "code:-1,message:No fill");
    }
}
