/*
 * Runs the shared adapter flow against the Facebook placements. An interstitial, a rewarded video,
 * a 320x50 banner and a native ad in the app's own layout are each fetched and shown. A failing
 * unit must end the fetch with code 1001.
 */
package com.talvirio.sdk.ads.adapters.facebook;

import static org.junit.Assert.assertEquals;

import com.facebook.ads.AdView;
import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every Facebook load first gets its bid from the SSP stand-in's bidding route (its data file
 * bidding/facebook.json), then loads with it.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_facebook_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_facebook_rewarded");
        // Here the reward event carries 0, where the AppLovin adapters report 1.
        assertEquals("[start, finish, rewarded 0, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_facebook_banner", 320, 50);
        assertEquals("[impression]", events.toString());
        // AdView here is Facebook's com.facebook.ads.AdView, not the AdMob class of the same name.
        assertHolds(bannerView, AdView.class);
    }

    @Test
    public void nativeAdFillsTheCustomView() {
        // The headline is the text the network's native ad puts into the head view mapped in the
        // host's layout.
        assertEquals("Stub headline", headline(fetchAndShowNative("pid_facebook_native")));
        assertEquals("[impression]", events.toString());
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_facebook_interstitial_fail", "code:1001,message:third load failed");
    }
}
