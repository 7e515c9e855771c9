/*
 * Runs the shared adapter flow against the PubNative placements: an interstitial and a banner. A
 * failing unit must report no fill with code -1.
 */
package com.talvirio.sdk.ads.adapters.pubnative;

import static org.junit.Assert.assertEquals;

import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import net.pubnative.lite.sdk.views.HyBidMRectAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PubNativeAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_pubnative_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        // This banner is fetched at 300x250 instead of 320x50 and must hold a HyBidMRectAdView.
        NoxBannerView bannerView = fetchAndShowBanner("pid_pubnative_banner", 300, 250);
        assertEquals("[impression]", events.toString());
        assertHolds(bannerView, HyBidMRectAdView.class);
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_pubnative_interstitial_fail", "code:-1,message:no fill");
    }
}
