/*
 * Runs the shared adapter flow against the StartApp placements: an interstitial, a 320x50 banner
 * held in a StartApp Banner and a native ad in the app's own layout. A failing unit must report
 * third load failed with code -1.
 */
package com.talvirio.sdk.ads.adapters.startapp;

import static org.junit.Assert.assertEquals;

import com.startapp.sdk.ads.banner.Banner;
import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_startapp_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_startapp_banner", 320, 50);
        assertEquals("[impression]", events.toString());
        assertHolds(bannerView, Banner.class);
    }

    @Test
    public void nativeAdFillsTheCustomView() {
        // The headline must equal exactly the title text the network's native ad carries for the
        // startapp-tag-native unit.
        assertEquals("Stand-in ad startapp-tag-native", headline(fetchAndShowNative("pid_startapp_native")));
        assertEquals("[impression]", events.toString());
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_startapp_interstitial_fail", "code:-1,message:third load failed");
    }
}
