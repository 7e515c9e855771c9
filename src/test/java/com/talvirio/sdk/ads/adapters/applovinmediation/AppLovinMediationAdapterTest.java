/*
 * Runs the shared adapter flow against the AppLovin MAX placements for interstitial, rewarded,
 * banner, native and a failing unit. One more banner loads through an Amazon APS bid first. That
 * case turns APS on through a remote-config key and puts a banner slot id into the app's manifest
 * meta-data. It then reads the bid back out of the shown MaxAdView by reflection.
 */
package com.talvirio.sdk.ads.adapters.applovinmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.ads.adapters.AdapterFlowTest;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import testing.SdkHost;

@RunWith(RobolectricTestRunner.class)
public class AppLovinMediationAdapterTest extends AdapterFlowTest {

    @Test
    public void interstitialIsFetchedAndShown() {
        fetchAndShowInterstitial("pid_max_interstitial");
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void rewardedVideoIsFetchedShownAndRewarded() {
        fetchAndShowRewarded("pid_max_rewarded");
        assertEquals("[start, finish, rewarded 1, close]", events.toString());
    }

    @Test
    public void bannerIsFetchedAndShown() {
        NoxBannerView bannerView = fetchAndShowBanner("pid_max_banner", 320, 50);
        assertEquals("[impression]", events.toString());
        assertHolds(bannerView, MaxAdView.class);
    }

    /**
     * With APS on for the placement (remote config) and a banner slot in the app's meta-data, the
     * Amazon bid comes first and MAX loads with it: the bid is handed to the MaxAdView as its
     * "amazon_ad_response" extra, which only the stand-in's own map keeps.
     */
    @Test
    public void apsBidPrecedesTheBanner() throws Exception {
        // The key ends with pid_max_banner_aps, the placement this test goes on to fetch.
        FirebaseRemoteConfig.setValue("max_aps_enable_pid_max_banner_aps", "true");
        Bundle metaData = new Bundle();
        metaData.putString("com.amazon.aps.AMAZON_BANNER_SLOT_ID", "aps-banner-slot");
        // The Activity's package info is changed through the Robolectric shadow, and the meta-data
        // is set before the fetch so the load can read it.
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        app.metaData = metaData;
        NoxBannerView bannerView = fetchAndShowBanner("pid_max_banner_aps", 320, 50);
        assertEquals("[impression]", events.toString());
        // The extras map is a private field, so it is read reflectively from the first MaxAdView
        // found in the banner.
        Field extras = MaxAdView.class.getDeclaredField("localExtraParameters");
        extras.setAccessible(true);
        Map<?, ?> parameters = (Map<?, ?>) extras.get(SdkHost.viewsIn(bannerView, MaxAdView.class).get(0));
        // The amazon_ad_response entry must hold the DTBAdResponse bid, which shows the bid
        // reached MAX with the load.
        assertTrue(parameters.get("amazon_ad_response") instanceof DTBAdResponse);
    }

    @Test
    public void nativeAdFillsTheCustomView() {
        assertEquals("Stub title", headline(fetchAndShowNative("pid_max_native")));
        assertEquals("[impression]", events.toString());
    }

    @Test
    public void failingUnitEndsTheFetch() {
        // The expected text is the part of the adapter's debug line that follows its interstitial
        // load failed marker.
        assertFetchFails("pid_max_interstitial_fail", "code:204,message:No Fill");
    }
}
