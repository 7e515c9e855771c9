/*
 * Sets up one interstitial and one rewarded placement in remote config, then fetches both and
 * waits until SpecialOfflineManager holds an ad for each. Each ad is shown once through the public
 * Telnono calls. consumeAvailability then shows whether the placement's availability was used up.
 * Listener events are compared as strings or looked up by name.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * With special offline switched on in remote config, a third-party (AdMob stand-in) ad kept aside
 * is what showInterstitialAd / showRewardedVideoAd show when nothing else is ready, handed out once.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialOfflineTest {

    private static final String INTERSTITIAL = "pid_special_interstitial";
    private static final String REWARDED = "pid_special_rewarded";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        // Both keys are written for each placement before the test body's init and fetches.
        for (String pid : new String[]{INTERSTITIAL, REWARDED}) {
            FirebaseRemoteConfig.setValue("special_offline_enable_" + pid, "true");
            // Each placement gets its own ad unit id, "special-" followed by the placement id.
            FirebaseRemoteConfig.setValue("special_offline_params_" + pid, "{\"adSource\":\"AdMob\","
                    + "\"networkAppId\":\"ca-app-pub-0000000000000000~1000000000\",\"adUnitId\":\"special-" + pid + "\"}");
        }
    }

    @Test
    public void thirdPartyAdKeptAsideIsShownOnceWhenNothingElseIsReady() {
        SdkHost.initSdk("app-id", "app-secret");
        TelnonoAdFetcher.build().startInterstitialAdFetch(INTERSTITIAL, null);
        TelnonoAdFetcher.build().startRewardedVideoAdFetch(REWARDED, null);
        // Interstitial and rewarded ads are held apart, so each is checked through its own getter.
        SdkHost.await("special offline ads loaded", () -> SpecialOfflineManager.getInstance().getInterstitialAd(INTERSTITIAL) != null
                && SpecialOfflineManager.getInstance().getRewardedVideoAd(REWARDED) != null);

        assertTrue(Telnono.getInstance().hasAvailableAdSource(INTERSTITIAL));
        // hasAvailableAdSource on the line above did not use up the ad, so this first consume
        // still returns true.
        assertTrue(SpecialOfflineManager.getInstance().consumeAvailability(INTERSTITIAL));
        SdkHost.Recorder interstitial = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd(INTERSTITIAL, interstitial);
        interstitial.awaitEnd("close");
        assertEquals("[impression, close]", interstitial.toString());
        // After the show, a second consume returns false, so the ad was handed out only once.
        assertFalse(SpecialOfflineManager.getInstance().consumeAvailability(INTERSTITIAL));

        assertTrue(Telnono.getInstance().hasAvailableAdSource(REWARDED));
        SdkHost.Recorder rewarded = new SdkHost.Recorder();
        Telnono.getInstance().showRewardedVideoAd(REWARDED, rewarded);
        // Waits for close, and by then start and the reward must also have been reported.
        SdkHost.await("rewarded closed", () -> rewarded.has("close"));
        assertTrue(rewarded.toString(), rewarded.has("start") && rewarded.has("rewarded"));
        // The rewarded ad was never consumed directly, so the show itself used up its
        // availability.
        assertFalse(SpecialOfflineManager.getInstance().consumeAvailability(REWARDED));
    }
}
