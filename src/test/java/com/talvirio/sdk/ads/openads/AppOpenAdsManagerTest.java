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
import com.talvirio.sdk.export.listener.AppOpenAdCallback;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ssp.SspServer;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdsManagerTest {

    private static final String PID = "pid_app_open";

    private SspServer server;
    private Application app;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        server = new SspServer(new File(System.getProperty("ssp.data", "stubs/ssp-data"))).start();
        server.pointRemoteSettings();
        app = RuntimeEnvironment.getApplication();
        // The singletons outlive a test in Robolectric's sandbox: start each test with a new SDK.
        AppOpenAdsManager.instance = null;
        clearStatic(AppOpenAdsManagerHelper.class, "instance");
        clearStatic(AdSdkImpl.class, "instance");
        // The placement's remote config: its app-open limits (at most 5 shows, one an hour).
        FirebaseRemoteConfig.setValue("source_" + PID, "Telnono");
        FirebaseRemoteConfig.setValue("app_id_" + PID, "app-id");
        FirebaseRemoteConfig.setValue("adunit_id_" + PID, PID);
        FirebaseRemoteConfig.setValue("app_open_enable_" + PID, "true");
        FirebaseRemoteConfig.setValue("app_open_times_" + PID, "5");
        FirebaseRemoteConfig.setValue("app_open_interval_" + PID, "3600");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initLoadsAnAppOpenAd() {
        init(PID);

        waitFor(() -> callback.has("loaded"));
        assertTrue(AppOpenAdsManager.getInstance().isAppOpenAdsAvailable());
        assertFalse(callback.events.toString(), callback.has("error"));
    }

    @Test
    public void foregroundShowsTheAdOnceWithinTheInterval() {
        init(PID);
        waitFor(() -> callback.has("loaded"));

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> callback.has("closed"));
        assertEquals(1, callback.count("willShow"));
        assertEquals(1, callback.count("impression"));
        waitFor(() -> callback.count("loaded") == 2); // reloaded after close

        activity.pause().stop();
        activity.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.count("willShow"));
        assertTrue(AppOpenAdsManager.getInstance().isAppOpenAdsAvailable());
    }

    @Test
    public void disabledAppOpenAdsAreNotShown() {
        init(PID);
        waitFor(() -> callback.has("loaded"));

        AppOpenAdsManager.getInstance().setAppOpenAdsEnable(false);
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, callback.count("willShow"));
        assertTrue(AppOpenAdsManager.getInstance().isAppOpenAdsAvailable());
    }

    @Test
    public void failingUnitReachesTheCallbacksFailure() {
        init("pid_app_open_fail");

        waitFor(() -> callback.has("error"));
        assertEquals("[error -1 no fill]", callback.events.toString());
        assertFalse(AppOpenAdsManager.getInstance().isAppOpenAdsAvailable());
    }

    @Test
    public void fullScreenAdShowingWhileAnInterstitialShows() {
        init(PID);
        AppOpenAdsManager.getInstance().setAppOpenAdsEnable(false);
        List<String> events = new CopyOnWriteArrayList<>();
        TelnonoAdFetcher.build().startInterstitialAdFetch("pid_interstitial", new OnAdCacheStartListener() {
            @Override
            public void startSuccess() {
                events.add("cached");
            }

            @Override
            public void startFailed(int code, String msg) {
                events.add("failed " + code + " " + msg);
            }
        });
        waitFor(() -> !events.isEmpty());
        assertEquals("cached", events.get(0));
        Robolectric.buildActivity(Activity.class).setup();

        Telnono.getInstance().showInterstitialAd("pid_interstitial", new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                events.add("impression");
            }

            @Override
            public void onInterstitialClick() {
            }

            @Override
            public void onInterstitialClose() {
                events.add("close");
            }

            @Override
            public void onInterstitialError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }
        });
        assertTrue(AppOpenAdsManager.getInstance().isFullScreenAdShowing());
        waitFor(() -> events.contains("close"));
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("error")));
        assertFalse(AppOpenAdsManager.getInstance().isFullScreenAdShowing());
    }

    @Test
    public void emptyTokenOrAppKeyIsRefused() throws Exception {
        AppOpenAds.AppOpenAdsSettings settings = new AppOpenAds.AppOpenAdsSettings();
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> AppOpenAdsManager.getInstance().init(app, PID, "", "app-secret", settings, callback));
        assertEquals("placementId/token/appKey can not be null", refused.getMessage());
        AppOpenAdsManager.instance = null;
        assertThrows(IllegalArgumentException.class,
                () -> AppOpenAdsManager.getInstance().initSingleProcess(app, PID, "app-id", "", settings, callback));
        // the refused call still counts as the init: a later one is ignored
        AppOpenAdsManager.getInstance().initSingleProcess(app, PID, "app-id", "app-secret", settings, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(getStatic(AdSdkImpl.class, "instance"));
        assertTrue(callback.events.isEmpty());
    }

    private void init(String placementId) {
        AppOpenAdsManager.getInstance().init(app, placementId, "app-id", "app-secret",
                new AppOpenAds.AppOpenAdsSettings(), callback);
    }

    /** Runs the main looper until the condition holds (the SSP stand-in answers on other threads). */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static class RecordingCallback implements AppOpenAdCallback {
        final List<String> events = new CopyOnWriteArrayList<>();

        boolean has(String event) {
            return count(event) > 0;
        }

        int count(String event) {
            int n = 0;
            for (String e : events) {
                if (e.equals(event) || e.startsWith(event + " ")) {
                    n++;
                }
            }
            return n;
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdShowError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }

        @Override
        public void onAdWillShow() {
            events.add("willShow");
        }

        @Override
        public void onAdImpression() {
            events.add("impression");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    }
}
