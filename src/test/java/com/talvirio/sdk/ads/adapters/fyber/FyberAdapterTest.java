/*
 * Runs the shared adapter flow against the Fyber placements. An interstitial, a rewarded video and
 * a 320x50 banner are fetched and shown. A failing unit must end the fetch with the NO_FILL error.
 */
package com.talvirio.sdk.ads.adapters.fyber;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FyberAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_fyber_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_fyber_rewarded");
        assertEquals("[start, finish, rewarded 0, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_fyber_banner", 320, 50);
        assertEquals("[impression]", events.toString());
        // Only a generic View is required inside the banner, so the check proves the banner view
        // has content, not which class the network used.
        assertHolds(bannerView, View.class);
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_fyber_interstitial_fail", "code:-1,message:NO_FILL");
    }
}
