/*
 * Runs the shared adapter flow against the Smaato placements: an interstitial and a 300x250 banner
 * held in a Smaato BannerView. A failing unit must report NO_AD_AVAILABLE with code -1.
 */
package com.talvirio.sdk.ads.adapters.smaato;

import static org.junit.Assert.assertEquals;

import com.smaato.sdk.banner.widget.BannerView;
import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmaatoAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_smaato_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_smaato_banner", 300, 250);
        assertEquals("[impression]", events.toString());
        assertHolds(bannerView, BannerView.class);
    }

    @Test
    public void failingUnitEndsTheFetch() {
        // The expected string is the adapter's debug log text after its interstitial load failed
        // marker.
        assertFetchFails("pid_smaato_interstitial_fail", "code:-1,message:NO_AD_AVAILABLE");
    }
}
