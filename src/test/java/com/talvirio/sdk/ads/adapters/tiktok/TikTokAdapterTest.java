/*
 * Runs the shared adapter flow against the TikTok placements and adds an app-open ad. That ad is
 * loaded and shown through AppOpenAdsManager rather than TelnonoAdFetcher. The app-open test inits
 * the manager with the placement and app credentials and waits for its first callback. It then
 * shows the ad and waits for the close.
 */
package com.talvirio.sdk.ads.adapters.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talvirio.sdk.AppOpenAds;
import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.openads.AppOpenAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.SdkHost;

@RunWith(RobolectricTestRunner.class)
public class TikTokAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_tiktok_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_tiktok_rewarded");
        assertEquals("[start, rewarded 1, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_tiktok_banner", 320, 50);
        assertEquals("[impression]", events.toString());
        // Only a generic View is required inside the banner, so the check proves there is content,
        // not its class.
        assertHolds(bannerView, View.class);
    }

    @Test
    public void appOpenAdIsLoadedAndShown() {
        AppOpenAdsManager.getInstance().init(activity.getApplication(), "pid_tiktok_app_open", "app-id", "app-secret",
                new AppOpenAds.AppOpenAdsSettings(), recorder);
        // The first recorded event ends the wait, and the event list is part of the label so a
        // timeout shows what arrived.
        SdkHost.await("the app-open load " + events, () -> !events.isEmpty());
        assertTrue(AppOpenAdsManager.getInstance().isAppOpenAdsAvailable());

        AppOpenAdsManager.getInstance().showAppOpenAds(recorder);
        recorder.awaitEnd("closed");
        // The app-open sequence has its own event names and ends with closed, where the other
        // formats end with close.
        assertEquals("[loaded, willShow, impression, closed]", events.toString());
    }

    @Test
    public void failingUnitEndsTheFetch() {
        assertFetchFails("pid_tiktok_interstitial_fail", "code:20001,message:no ad");
    }
}
