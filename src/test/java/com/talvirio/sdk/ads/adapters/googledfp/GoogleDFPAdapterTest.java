/*
 * Runs the shared adapter flow against the Google Ad Manager placements: an interstitial, a
 * rewarded video and a 320x50 banner held in an AdManagerAdView. A failing unit must report code 3
 * with No fill.
 */
package com.talvirio.sdk.ads.adapters.googledfp;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleDFPAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_dfp_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_dfp_rewarded");
        // This adapter's rewarded flow has no finish event between start and the reward, and the
        // reward carries 1.
        assertEquals("[start, rewarded 1, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_dfp_banner", 320, 50);
        assertEquals("[impression]", events.toString());
        assertHolds(bannerView, AdManagerAdView.class);
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_dfp_interstitial_fail", "code:3,message:No fill");
    }
}
