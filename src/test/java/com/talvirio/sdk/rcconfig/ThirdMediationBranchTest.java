/*
 * Points placements at another network by setting the remote-config values source_, app_id_ and
 * adunit_id_ for each pid. After the SDK has been initialised, it fetches an interstitial through
 * the SDK's own fetcher. SdkHost.fetch returns the outcome as a string, which the tests compare
 * with the expected start result and code. Availability and the shown ad's callbacks are read
 * through the SDK singleton.
 */
package com.talvirio.sdk.rcconfig;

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
 * A placement whose source_&lt;pid&gt; names a network other than Telnono is served by that network's
 * adapter with the app id and unit of remote config, through Telnono's own fetch, availability and
 * show calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdMediationBranchTest {

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        SdkHost.initSdk("app-id", "app-secret");
    }

    @Test
    public void anInterstitialOfTheBranchIsShownOnceAndTheNextLoadsAfterItCloses() {
        String pid = branch("pid_branch_interstitial", "AdMob", "ca-app-pub-0000000000000000/branch-interstitial");
        assertEquals("startSuccess", fetchInterstitial(pid));
        assertTrue(Telnono.getInstance().hasAvailableAdSource(pid));

        SdkHost.Recorder shown = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd(pid, shown);
        // Showing takes the ad out of availability right away, before it closes.
        assertFalse(Telnono.getInstance().hasAvailableAdSource(pid));

        shown.awaitEnd("close");
        // The recorder saw exactly an impression followed by a close.
        assertEquals("[impression, close]", shown.toString());
        // After the close, a replacement loads without another fetch call.
        SdkHost.await("the next ad", () -> Telnono.getInstance().hasAvailableAdSource(pid));
    }

    @Test
    public void aFailingUnitOrANetworkWithoutAdapterFailsTheStart() {
        String failing = branch("pid_branch_fail", "AdMob", "ca-app-pub-0000000000000000/fail-branch");
        String unknown = branch("pid_branch_unknown", "NoSuchNetwork", "unit-1");

        // This unit fails with code 3 and "No fill", while a source name with no adapter gives -1
        // and "adapter not found".
        assertEquals("startFailed 3 No fill", fetchInterstitial(failing));
        assertEquals("startFailed -1 adapter not found", fetchInterstitial(unknown));
        // Neither failed start leaves an ad available.
        assertFalse(Telnono.getInstance().hasAvailableAdSource(failing));
        assertFalse(Telnono.getInstance().hasAvailableAdSource(unknown));
    }

    private static String branch(String pid, String source, String unitId) {
        FirebaseRemoteConfig.setValue("source_" + pid, source);
        FirebaseRemoteConfig.setValue("app_id_" + pid, "ca-app-pub-0000000000000000~1000000000");
        FirebaseRemoteConfig.setValue("adunit_id_" + pid, unitId);
        return pid;
    }

    private static String fetchInterstitial(String pid) {
        // Hands the fetcher's interstitial start method to SdkHost.fetch together with the pid and
        // returns the outcome as text.
        return SdkHost.fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch);
    }
}
