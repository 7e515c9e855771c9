/*
 * Exercises Telnono's public calls from a host app against the rule's SSP server: init and
 * isSDKAvailable, hasAvailableAdSource, showing, destory, the native impression and click reports,
 * and the revenue listener. SdkHost.initSdk initialises the SDK and returns an Activity for views
 * and stores. Server-side effects are checked by counting what the server received on its config
 * and action-log paths. The test polls with SdkHost.await wherever the SDK reports from other
 * threads.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ssp.SspServer;
import testing.SdkHost;

/**
 * Telnono's own calls from a host app: init, availability, impression and click reports, and
 * revenue. Each test starts with no SDK agent (the singletons outlive a test in Robolectric's
 * sandbox), and each test uses a placement of its own, so no cache carries over.
 */
@RunWith(RobolectricTestRunner.class)
public class TelnonoTest {

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() throws Exception {
        // With both statics cleared, isSDKAvailable starts false and any earlier test's init no
        // longer counts.
        SdkHost.setStatic(AdSdkImpl.class, "instance", null);
        SdkHost.setStatic(Telnono.class, "agent", null);
    }

    @Test
    public void initOnTheMainThreadMakesTheSdkAvailableAndAsksNoPlacementConfig() {
        assertFalse(Telnono.getInstance().isSDKAvailable());

        SdkHost.initSdk("app-id", "app-secret");

        assertTrue(Telnono.getInstance().isSDKAvailable());
        // placement config is asked for by the fetches, not by init
        assertTrue(server.getReceived(SspServer.CONFIG_PATH).isEmpty());
    }

    @Test
    public void initOffTheMainThreadIsRefusedAndALaterMainThreadInitSucceeds() throws Exception {
        // The init runs on a new thread, and join waits for that thread to end, so the check below
        // sees its whole effect.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread worker = new Thread(() -> Telnono.getInstance().init(activity, "app-id", "app-secret"));
        worker.start();
        worker.join();
        assertFalse(Telnono.getInstance().isSDKAvailable());

        // The same Activity is then passed on the test thread, which Robolectric runs as the main
        // thread.
        Telnono.getInstance().init(activity, "app-id", "app-secret");
        assertTrue(Telnono.getInstance().isSDKAvailable());
    }

    @Test
    public void impressionAndClickOfANativeAdPostActions2001And2002OncePerAd() {
        Activity activity = SdkHost.initSdk("app-id", "app-secret");
        assertEquals("startSuccess",
                SdkHost.fetch("pid_native", (pid, l) -> TelnonoAdFetcher.build().startNativeAdFetch(pid, -1, l)));
        // The view's show takes the cached native ad that the reports below use.
        NoxNativeView view = new NoxNativeView(activity);
        view.show("pid_native", null);
        NativeAd ad = view.getNativeAd();

        Telnono.getInstance().adImpression(ad);
        // A second impression of the same ad must not post a second 2001.
        Telnono.getInstance().adImpression(ad);
        // Reports reach the server from other threads, so each one is polled for.
        SdkHost.await("the impression", () -> actions("actionType=2001") == 1);
        Telnono.getInstance().adClick(ad);
        SdkHost.await("the click", () -> actions("actionType=2002") == 1);

        // Rechecked after the click arrived, giving any duplicate impression time to show up.
        assertEquals(1, actions("actionType=2001"));
        for (SspServer.Received log : server.getReceived(SspServer.ACTION_LOG_PATH)) {
            // Every action log names the ad's placement.
            assertTrue(log.body, log.body.contains("\"placementId\":\"pid_native\""));
        }
    }

    @Test
    public void aPlacementWithNothingCachedIsNotAvailableAndItsShowDoesNothing() {
        Activity activity = SdkHost.initSdk("app-id", "app-secret");

        assertFalse(Telnono.getInstance().hasAvailableAdSource("pid_interstitial"));

        SdkHost.Recorder shown = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd("pid_interstitial", shown);
        // Idling runs anything the show posted; no event and no activity started from the
        // application or the activity mean nothing was shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.toString(), shown.events.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void destoryDropsThePlacementsCachedAds() {
        SdkHost.initSdk("app-id", "app-secret");
        assertEquals("startSuccess",
                SdkHost.fetch("pid_interstitial_waterfall", TelnonoAdFetcher.build()::startInterstitialAdFetch));
        assertTrue(Telnono.getInstance().hasAvailableAdSource("pid_interstitial_waterfall"));

        // The cached ads are dropped at once, with no wait before the availability check.
        Telnono.getInstance().destory("pid_interstitial_waterfall");

        assertFalse(Telnono.getInstance().hasAvailableAdSource("pid_interstitial_waterfall"));
    }

    @Test
    public void theRevenueListenerGetsTheRevenueOfAShownAd() {
        SdkHost.initSdk("app-id", "app-secret");
        List<NoxAd> paid = new CopyOnWriteArrayList<>();
        // Registered before the fetch and show, so the show's revenue reaches it.
        Telnono.getInstance().registerAdRevenueListener(paid::add);
        assertEquals("startSuccess",
                SdkHost.fetch("pid_rewarded", TelnonoAdFetcher.build()::startRewardedVideoAdFetch));

        // A null show listener is accepted, and the revenue still reaches the registered listener.
        Telnono.getInstance().showRewardedVideoAd("pid_rewarded", null);

        SdkHost.await("the revenue", () -> !paid.isEmpty());
        assertEquals("pid_rewarded", paid.get(0).getPlacementId());
        assertEquals(2.5 / 1000, paid.get(0).getRevenue(), 1e-9); // the unit's cpm, per impression
    }

    /**
     * Counts action logs whose query is exactly the given string, such as actionType=2001.
     */
    private int actions(String query) {
        int n = 0;
        for (SspServer.Received log : server.getReceived(SspServer.ACTION_LOG_PATH)) {
            if (query.equals(log.query)) {
                n++;
            }
        }
        return n;
    }
}
