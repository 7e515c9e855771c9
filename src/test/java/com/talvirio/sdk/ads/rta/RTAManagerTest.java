package com.talvirio.sdk.ads.rta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.TelnonoAdFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ssp.SspServer;
import testing.SdkHost;

/**
 * A placement with RTA on in its remote config registers the RTA listener when fetched; the AdMob
 * interstitial it loads links to the app named by nox_rta_match_flag, so one more DSP prebid is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RTAManagerTest {

    private static final String PID = "pid_rta";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        SdkHost.telnonoBranch(PID);
        FirebaseRemoteConfig.setValue("nox_pb_" + PID, "true");
        FirebaseRemoteConfig.setValue("nox_rta_enable_" + PID, "true");
        FirebaseRemoteConfig.setValue("nox_rta_match_flag", "com.example.rta");
        // The loaded AdMob interstitial reports this landing page, whose package matches
        // nox_rta_match_flag.
        InterstitialAd.setStandInLandingPage("https://play.google.com/store/apps/details?id=com.example.rta");
    }

    @After
    public void tearDown() {
        // Cleared so the static landing page does not carry over into other tests.
        InterstitialAd.setStandInLandingPage(null);
    }

    @Test
    public void admobInterstitialNamingTheTargetAppStartsAnRtaPrebid() throws Exception {
        SdkHost.initSdk("app-id", "app-secret");
        SdkHost.CacheListener fetch = new SdkHost.CacheListener();
        TelnonoAdFetcher.build().startInterstitialAdFetch(PID, fetch);
        // RTA is on for the placement as soon as the fetch starts, before the load completes.
        assertTrue(RTAManager.getInstance().isRtaEnable(PID));

        assertEquals("startSuccess", fetch.await());
        // the fetch's own prebid and the one the RTA listener started for the loaded AdMob ad
        SdkHost.await("two bid requests", () -> server.getReceived(SspServer.BID_PATH).size() >= 2);
        // Waits half a second more so that a third request, if one were sent, would be counted;
        // exactly two are expected.
        Thread.sleep(500);
        assertEquals(2, server.getReceived(SspServer.BID_PATH).size());
    }
}
