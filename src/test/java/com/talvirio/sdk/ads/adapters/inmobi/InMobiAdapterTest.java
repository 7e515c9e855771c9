/*
 * Runs the shared adapter flow against the InMobi placements. It covers an interstitial, a
 * rewarded video, a 320x50 banner held in an InMobiBanner and a native ad filling the app's own
 * layout. A failing unit must report NO_FILL with code -1.
 */
package com.talvirio.sdk.ads.adapters.inmobi;

import static org.junit.Assert.assertEquals;

import com.inmobi.ads.InMobiBanner;
import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_inmobi_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_inmobi_rewarded");
        // The reward event here carries 0, after both start and finish.
        assertEquals("[start, finish, rewarded 0, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_inmobi_banner", 320, 50);
        assertEquals("[impression]", events.toString());
        assertHolds(bannerView, InMobiBanner.class);
    }

    @Test
    public void nativeAdFillsTheCustomView() {
        // The native flow waits for the impression first, then reads the head text the adapter put
        // into the host's layout.
        assertEquals("InMobi ad 1000000000002", headline(fetchAndShowNative("pid_inmobi_native")));
        assertEquals("[impression]", events.toString());
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_inmobi_interstitial_fail", "code:-1,message:NO_FILL");
    }
}
