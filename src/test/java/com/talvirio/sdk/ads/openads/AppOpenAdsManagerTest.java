/*
 * Tests AppOpenAdsManager under Robolectric. setUp clears the manager, its helper and the
 * AdSdkImpl singletons and writes the placement's app-open remote config. Each test then calls
 * init and drives activity lifecycles to trigger or block a show. One Recorder collects every
 * callback the manager makes, and the tests count named events in it. The last test checks that an
 * init refused for an empty argument still marks the manager as initialized, so a later valid init
 * loads nothing.
 */
package com.talvirio.sdk.ads.openads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.AdSdkImpl;
import com.talvirio.sdk.AppOpenAds;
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

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdsManagerTest {

    private static final String PID = "pid_app_open";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();
    /**
     * Set in setUp from Robolectric's application for each test.
     */
    private Application app;
    /**
     * Every init in this class passes this one recorder, so all of the manager's callbacks land
     * here.
     */
    private final SdkHost.Recorder callback = new SdkHost.Recorder();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singletons outlive a test in Robolectric's sandbox: start each test with a new SDK.
        AppOpenAdsManager.instance = null;
        // The helper and AdSdkImpl singletons are cleared through SdkHost.setStatic, while the
        // manager's own field is set directly.
        SdkHost.setStatic(AppOpenAdsManagerHelper.class, "instance", null);
        SdkHost.setStatic(AdSdkImpl.class, "instance", null);
        // The placement's remote config: its app-open limits (at most 5 shows, one an hour).
        SdkHost.telnonoBranch(PID);
        // Turns app-open shows on for the placement.
        FirebaseRemoteConfig.setValue("app_open_enable_" + PID, "true");
        FirebaseRemoteConfig.setValue("app_open_times_" + PID, "5");
        FirebaseRemoteConfig.setValue("app_open_interval_" + PID, "3600");
    }

    @Test
    public void initLoadsAnAppOpenAd() {
        // init starts the first load on its own; no separate fetch is needed.
        init(PID);

        SdkHost.await("the load", () -> callback.has("loaded"));
        // A successful load leaves an ad available without showing it.
        assertTrue(AppOpenAdsManager.getInstance().isAppOpenAdsAvailable());
        assertFalse(callback.events.toString(), callback.has("error"));
    }

    @Test
    public void foregroundShowsTheAdOnceWithinTheInterval() {
        init(PID);
        SdkHost.await("the load", () -> callback.has("loaded"));

        // Creating and resuming an activity brings the app to the foreground, and that shows the
        // loaded ad once.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        SdkHost.await("the close", () -> callback.has("closed"));
        assertEquals(1, callback.count("willShow"));
        assertEquals(1, callback.count("impression"));
        SdkHost.await("the reload", () -> callback.count("loaded") == 2); // reloaded after close

        // A second background and foreground cycle comes well inside the 3600 s interval, so
        // willShow stays at 1.
        activity.pause().stop();
        activity.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.count("willShow"));
        // The reloaded ad stays available, unshown.
        assertTrue(AppOpenAdsManager.getInstance().isAppOpenAdsAvailable());
    }

    @Test
    public void disabledAppOpenAdsAreNotShown() {
        init(PID);
        SdkHost.await("the load", () -> callback.has("loaded"));

        // Switched off after the load, so the foreground below finds an ad but must not show it.
        AppOpenAdsManager.getInstance().setAppOpenAdsEnable(false);
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, callback.count("willShow"));
        assertTrue(AppOpenAdsManager.getInstance().isAppOpenAdsAvailable());
    }

    @Test
    public void failingUnitReachesTheCallbacksFailure() {
        init("pid_app_open_fail");

        SdkHost.await("the failure", () -> callback.has("error"));
        // The failed load records only one event, with code -1 and message "no fill".
        assertEquals("[error -1 no fill]", callback.events.toString());
        // After the failure, no ad is available.
        assertFalse(AppOpenAdsManager.getInstance().isAppOpenAdsAvailable());
    }

    @Test
    public void fullScreenAdShowingWhileAnInterstitialShows() {
        init(PID);
        // App-open shows are switched off so that the activity below does not put an app-open ad
        // in front of the interstitial.
        AppOpenAdsManager.getInstance().setAppOpenAdsEnable(false);
        // SdkHost.fetch returns the fetch listener's outcome, and "startSuccess" means the
        // interstitial is ready.
        assertEquals("startSuccess",
                SdkHost.fetch("pid_interstitial", TelnonoAdFetcher.build()::startInterstitialAdFetch));
        Robolectric.buildActivity(Activity.class).setup();

        SdkHost.Recorder shown = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd("pid_interstitial", shown);
        // The manager reports a full-screen ad as showing right after the show call, while the
        // interstitial is up.
        assertTrue(AppOpenAdsManager.getInstance().isFullScreenAdShowing());
        SdkHost.await("the close", () -> shown.has("close"));
        assertFalse(shown.toString(), shown.has("error"));
        // The flag is cleared once the interstitial has closed.
        assertFalse(AppOpenAdsManager.getInstance().isFullScreenAdShowing());
    }

    @Test
    public void emptyTokenOrAppKeyIsRefused() throws Exception {
        AppOpenAds.AppOpenAdsSettings settings = new AppOpenAds.AppOpenAdsSettings();
        // An empty third argument makes init throw IllegalArgumentException.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> AppOpenAdsManager.getInstance().init(app, PID, "", "app-secret", settings, callback));
        assertEquals("placementId/token/appKey can not be null", refused.getMessage());
        // Clearing the instance makes the next call a first call again.
        AppOpenAdsManager.instance = null;
        // initSingleProcess rejects an empty fourth argument in the same way.
        assertThrows(IllegalArgumentException.class,
                () -> AppOpenAdsManager.getInstance().initSingleProcess(app, PID, "app-id", "", settings, callback));
        // the refused call still counts as the init: a later one is ignored
        AppOpenAdsManager.getInstance().initSingleProcess(app, PID, "app-id", "app-secret", settings, callback);
        // Drains the main looper so that work from the ignored init, if there were any, would
        // already have run.
        shadowOf(Looper.getMainLooper()).idle();
        // AdSdkImpl was never created and no callback fired, so the valid call did nothing.
        assertNull(SdkHost.getStatic(AdSdkImpl.class, "instance"));
        assertTrue(callback.events.isEmpty());
    }

    /**
     * Used by the tests that need a working init; each call passes the same recorder and default
     * settings.
     */
    private void init(String placementId) {
        AppOpenAdsManager.getInstance().init(app, placementId, "app-id", "app-secret",
                new AppOpenAds.AppOpenAdsSettings(), callback);
    }
}
