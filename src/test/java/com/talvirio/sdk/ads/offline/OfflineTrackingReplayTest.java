/*
 * Drives one offline interstitial from end to end under Robolectric. The ad is fetched and stored
 * while connected, then the connection is dropped and the stored ad is shown. Its WebView client
 * is called by hand for the page load and a link tap, and the counters in the stored entry are
 * checked before and after the connection returns. The SSP rule records each request by path, so
 * the test can check what was sent and when.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.web.database.OfflineAdDataManager;
import com.talvirio.sdk.ads.web.database.OfflineAdEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.SdkHost;

/**
 * An impression and a click of an offline ad seen without network are counted in the offline-ads
 * table and posted to their tracking links once the connection listener hears the network back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTrackingReplayTest {

    private static final String PID = "pid_offline";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        // Runs before the test body, so offline mode is already on for the placement when initSdk
        // and the fetch run.
        OfflineTesting.enableOffline(PID);
    }

    @Test
    public void trackingCountedOfflineIsPostedWhenTheNetworkComesBack() {
        SdkHost.initSdk("app-id", "app-secret");
        TelnonoAdFetcher.build().startInterstitialAdFetch(PID, null);
        // Blocks until the fetched ad is stored for the placement, because the show below happens
        // offline and can use only what is stored.
        OfflineTesting.awaitStoredAd(PID);

        // From here the SDK sees no network, so the show has to come from the stored ad.
        OfflineTesting.setConnected(false);
        assertTrue(Telnono.getInstance().hasAvailableAdSource(PID));
        Telnono.getInstance().showInterstitialAd(PID, new SdkHost.Recorder());
        // The show only starts an activity, so its intent is taken from the shadow application and
        // the activity is built by hand to reach its WebView.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebView webView = Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup().get()
                .findViewById(R.id.nox_offline_webview);
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called directly,
        // and the await below expects it to count the impression.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        // A link tap is simulated through shouldOverrideUrlLoading, and the await expects it to
        // count as the click.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "/trackers/offline-landing");
        // While offline, both counters in the stored entry rise to 1 instead of being posted.
        SdkHost.await("impression and click counted", () -> {
            OfflineAdEntry entry = OfflineAdDataManager.getInstance().findByPlacementId(PID);
            return entry.getImpCallbackTimes() == 1 && entry.getClickCallbackTimes() == 1;
        });
        // The impression notice must not have been requested while offline.
        assertEquals(0, server.getReceived("/trackers/offline-imp-notice").size());

        // Restoring the connection is what starts the replay through the connection listener.
        OfflineTesting.setConnected(true);
        SdkHost.await("tracking posted", () -> server.getReceived("/trackers/offline-click1").size() == 1
                && server.getReceived("/trackers/offline-imp2").size() == 1);
        assertEquals(1, server.getReceived("/trackers/offline-imp-notice").size());
        assertEquals(1, server.getReceived("/trackers/offline-imp1").size());
        // The first impression tracker is replayed as a GET.
        assertEquals("GET", server.getReceived("/trackers/offline-imp1").get(0).method);
        // Once posted, both counters are cleared back to 0 in the stored entry.
        SdkHost.await("counters reset", () -> {
            OfflineAdEntry entry = OfflineAdDataManager.getInstance().findByPlacementId(PID);
            return entry.getImpCallbackTimes() == 0 && entry.getClickCallbackTimes() == 0;
        });
    }
}
