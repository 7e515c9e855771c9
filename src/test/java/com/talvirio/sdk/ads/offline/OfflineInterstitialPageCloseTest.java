/*
 * Builds the offline interstitial the way an app would show it, then checks the page-script close
 * race. The test stores the placement's offline ad, takes the network down, shows the ad and
 * builds the activity from the started intent. closeFromPageScript then calls closeActivity on its
 * own thread, checks that no close is heard yet, destroys the activity and idles the main looper,
 * and expects exactly one close.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.SdkHost;

/**
 * The offline interstitial's page closes it from its own script, on the WebView's thread, while the
 * activity is destroyed on the main thread: the app hears close once, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineInterstitialPageCloseTest {

    private static final String PID = "pid_offline";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        OfflineTesting.enableOffline(PID);
    }

    @Test
    public void thePagesOwnCloseIsHeardOnceOnTheMainThread() throws Exception {
        SdkHost.initSdk("app-id", "app-secret");
        // No start listener is passed; the stored ad is awaited instead.
        TelnonoAdFetcher.build().startInterstitialAdFetch(PID, null);
        OfflineTesting.awaitStoredAd(PID);
        // The network goes down only once the ad is stored, so the show must come from the offline
        // cache.
        OfflineTesting.setConnected(false);
        assertTrue(Telnono.getInstance().hasAvailableAdSource(PID));
        SdkHost.Recorder listener = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd(PID, listener);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<OfflineInterstitialShowActivity> controller =
                Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup();

        // The method reference is bound to this activity instance when it is created.
        SdkHost.closeFromPageScript(controller, controller.get()::closeActivity, listener);
    }
}
