/*
 * Runs the Vungle adapter through the shared flows of AdapterFlowTest. Each test picks the unit by
 * its pid, fetches and shows it, then compares the listener events, in order, against the
 * inherited events list. The failing unit is checked by the fetch's failure string, which carries
 * the SDK's exception message.
 */
package com.talvirio.sdk.ads.adapters.vungle;

import static org.junit.Assert.assertEquals;

import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.vungle.warren.VungleBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VungleAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_vungle_interstitial");
        // An interstitial reports impression and then close, with no start event.
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_vungle_rewarded");
        // A rewarded video reports start instead of impression, and the reward, with amount 0,
        // comes between start and close.
        assertEquals("[start, rewarded 0, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_vungle_banner", 320, 50);
        assertEquals("[impression]", events.toString());
        assertHolds(bannerView, VungleBanner.class);
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_vungle_interstitial_fail",
                "code:-1,message:com.vungle.warren.error.VungleException: No fill");
    }
}
