/*
 * Runs two tests against SpecialOfflineManager, with the SDK initialized before each one. Both the
 * enable switch and the params are remote config keys built from the placement id, and each test
 * writes them before its fetch. The first test fetches a switched-on and a switched-off placement
 * together. The second test shows one ad before and after hasAvailableAdSource, to pin the order
 * the SDK requires.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.SdkHost;

/**
 * The remote-config switch of special offline, and the availability check a show of its ad needs
 * first. No placement here has SSP config, so the special offline ad is the only one.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialOfflineSwitchTest {

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        // Runs once per test, and each test writes its remote config after this but before its
        // fetch.
        SdkHost.initSdk("app-id", "app-secret");
    }

    @Test
    public void withTheSwitchOffItsParamsAreNotLoaded() {
        // Both placements get params, but only the first gets the enable key, so the switch alone
        // tells them apart.
        String on = params("pid_special_on");
        String off = params("pid_special_off");
        FirebaseRemoteConfig.setValue("special_offline_enable_" + on, "true");

        TelnonoAdFetcher.build().startInterstitialAdFetch(on, null);
        TelnonoAdFetcher.build().startInterstitialAdFetch(off, null);
        // Only the enabled placement is awaited; the disabled one, fetched at the same moment, is
        // then checked once.
        SdkHost.await("the enabled one loaded", () -> SpecialOfflineManager.getInstance().getInterstitialAd(on) != null);

        assertNull(SpecialOfflineManager.getInstance().getInterstitialAd(off));
        // With no SSP config and no special ad, nothing is available for the disabled placement.
        assertFalse(Telnono.getInstance().hasAvailableAdSource(off));
    }

    @Test
    public void itsAdIsShownOnlyAfterAnAvailabilityCheckFoundIt() {
        String pid = params("pid_special_checked");
        FirebaseRemoteConfig.setValue("special_offline_enable_" + pid, "true");
        TelnonoAdFetcher.build().startInterstitialAdFetch(pid, null);
        SdkHost.await("loaded", () -> SpecialOfflineManager.getInstance().getInterstitialAd(pid) != null);

        SdkHost.Recorder unchecked = new SdkHost.Recorder();
        // A show with no prior hasAvailableAdSource call does not show the ad.
        Telnono.getInstance().showInterstitialAd(pid, unchecked);
        // Drains the main looper, so an impression from this show would already be recorded if one
        // were coming.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unchecked.toString(), unchecked.has("impression"));
        // The refused show leaves the ad in place for a later, checked show.
        assertNotNull(SpecialOfflineManager.getInstance().getInterstitialAd(pid));

        // This check is what lets the next show go through.
        assertTrue(Telnono.getInstance().hasAvailableAdSource(pid));
        SdkHost.Recorder shown = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd(pid, shown);
        shown.awaitEnd("close");
        assertEquals("[impression, close]", shown.toString());
    }

    /**
     * Writes the params JSON with an ad unit id built from the placement: "pid_special_on" gets
     * unit "special-pid_special_on". It returns the id so the caller can use it in the enable key.
     */
    private static String params(String pid) {
        FirebaseRemoteConfig.setValue("special_offline_params_" + pid, "{\"adSource\":\"AdMob\","
                + "\"networkAppId\":\"ca-app-pub-0000000000000000~1000000000\",\"adUnitId\":\"special-" + pid + "\"}");
        return pid;
    }
}
