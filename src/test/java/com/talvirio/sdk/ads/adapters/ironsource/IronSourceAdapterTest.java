/*
 * Runs the shared adapter flow against the ironSource placements, which cover only an interstitial
 * and a rewarded video. A failing instance must report code 509.
 */
package com.talvirio.sdk.ads.adapters.ironsource;

import static org.junit.Assert.assertEquals;

import com.talvirio.sdk.ads.adapters.AdapterFlowTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IronSourceAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_ironsource_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_ironsource_rewarded");
        // The rewarded sequence has no finish event, and the reward carries 0.
        assertEquals("[start, rewarded 0, close]", events.toString());
    }

    @Test
    public void failingInstanceEndsTheFetch() {
        assertFetchFails("pid_ironsource_interstitial_fail", "code:509,message:No ads to show");
    }
}
