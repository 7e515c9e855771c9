/*
 * Runs the shared adapter flow against the AppLovin placements. An interstitial, a rewarded video
 * and a 320x50 banner are each fetched and shown. A placement whose unit fails must end its fetch
 * with the network's error.
 */
package com.talvirio.sdk.ads.adapters.applovin;

import static org.junit.Assert.assertEquals;

import com.applovin.adview.AppLovinAdView;
import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_applovin_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_applovin_rewarded");
        // The rewarded flow reports start and finish before the reward, and the reward event
        // carries 1.
        assertEquals("[start, finish, rewarded 1, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_applovin_banner", 320, 50);
        assertEquals("[impression]", events.toString());
        // The banner view must contain an AppLovinAdView somewhere in its hierarchy.
        assertHolds(bannerView, AppLovinAdView.class);
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_applovin_interstitial_fail", "code:204,message:third load failed");
    }
}
