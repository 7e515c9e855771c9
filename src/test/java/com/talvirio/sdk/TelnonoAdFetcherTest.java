/*
 * Checks what a TelnonoAdFetcher fetch does before any ad network loads: the order of its start
 * checks, how a second fetch of a placement already fetching is dropped, when an interstitial
 * starts from a stored or bundled config instead of waiting for the SSP, and how Firebase
 * remote-config values redirect the SSP request. Fetches run through SdkHost.fetch or a
 * CacheListener. The tests then count the config requests the rule's server received for a
 * placement by matching the placementId field of each request body.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.adcache.AdCacheManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.utils.MmkvStore;
import com.talvirio.sdk.utils.SpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import ssp.SspServer;
import testing.SdkHost;

/**
 * The rules a fetch rests on before any ad network is asked: the start checks, the cached-config
 * start of interstitials, and the remote-config A/B branches that decide which placement id the
 * SSP is asked about.
 */
@RunWith(RobolectricTestRunner.class)
public class TelnonoAdFetcherTest {

    /**
     * Every config request the SDK sends in a test is recorded by this server and read back by
     * configRequests.
     */
    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Test
    public void aFetchBeforeInitFailsWithoutMarkingThePlacementSoTheFetchAfterInitRuns() throws Exception {
        // Clearing AdSdkImpl's instance, Telnono's agent and ContextProxy's map returns the SDK to
        // its uninitialised state, since these statics outlive earlier tests in the sandbox.
        SdkHost.setStatic(AdSdkImpl.class, "instance", null);
        SdkHost.setStatic(Telnono.class, "agent", null);
        ((Map<?, ?>) SdkHost.getStatic(ContextProxy.class, "CONTEXTS")).clear();

        // Before init even a valid placement is refused.
        assertEquals("startFailed -1 not init", fetchBanner("pid_banner"));
        // the SDK check comes first, so even an empty id hears "not init"
        assertEquals("startFailed -1 not init", fetchInterstitial(""));

        SdkHost.initSdk("app-id", "app-secret");
        // After init the empty id gets past the init check and reaches the parameter check.
        assertEquals("startFailed -1 Params error!PlacementId can not be null!", fetchInterstitial(""));
        // The banner fetch refused before init was not recorded as running, so this one is not
        // dropped as a duplicate.
        assertEquals("startSuccess", fetchBanner("pid_banner"));
    }

    @Test
    public void aSecondFetchOfAPlacementAlreadyFetchingIsIgnored() {
        SdkHost.initSdk("app-id", "app-secret");
        SdkHost.CacheListener first = new SdkHost.CacheListener();
        SdkHost.CacheListener second = new SdkHost.CacheListener();
        // Both fetches start before the first completes, so the second finds the placement still
        // fetching.
        TelnonoAdFetcher.build().startNativeAdFetch("pid_native", -1, first);
        TelnonoAdFetcher.build().startNativeAdFetch("pid_native", -1, second);

        assertEquals("startSuccess", first.await());
        // The second listener hears neither success nor failure; its events become the failure
        // message if it does.
        assertTrue(second.events.toString(), second.events.isEmpty());
        // One config request for the placement proves the second fetch never reached the SSP.
        assertEquals(1, configRequests("pid_native"));
    }

    /** sp_config_cache_policy_ on and an earlier load recorded: the ad loads at once, before the SSP answers. */
    @Test
    public void withTheCachePolicyAfterAFirstLoadTheInterstitialLoadsAtOnceFromTheStoredOrBundledConfig() throws Exception {
        Activity activity = SdkHost.initSdk("app-id", "app-secret");
        // the SSP has no config for this one, so only the MMKV copy can fill it
        String stored = "pid_stored_interstitial";
        // The stored copy is the SSP's interstitial config with the placement id swapped, kept
        // under rc_config_ plus the id in the mmkv_waterfall_config store.
        MmkvStore.getInstance(activity).putString("mmkv_waterfall_config", "rc_config_" + stored,
                sspConfig("pid_interstitial").replace("\"pid_interstitial\"", "\"" + stored + "\""));
        // no MMKV copy: local_config.xml's entry, whose unit differs from the SSP's
        String bundled = "pid_interstitial";
        // Both placements get the policy flag and a recorded earlier load, the two conditions for
        // an immediate load.
        for (String pid : new String[]{stored, bundled}) {
            FirebaseRemoteConfig.setValue("sp_config_cache_policy_" + pid, "true");
            markLoadedBefore(activity, pid);
        }

        assertEquals("startSuccess", fetchInterstitial(stored));
        assertTrue(Telnono.getInstance().hasAvailableAdSource(stored));

        assertEquals("startSuccess", fetchInterstitial(bundled));
        // The cached ad's unit is the bundled config's, which differs from the SSP's, so the fetch
        // started before any SSP answer was used.
        assertEquals("ca-app-pub-test/interstitial", AdCacheManager.getInstance().peekAd(bundled).getSourceId());
    }

    @Test
    public void withoutTheCachePolicyOrOnAFirstLoadTheInterstitialWaitsForTheSsp() throws Exception {
        Activity activity = SdkHost.initSdk("app-id", "app-secret");
        // noPolicy has a stored config and an earlier load but no policy flag; firstLoad has a
        // stored config and the flag but no earlier load.
        String noPolicy = "pid_stored_no_policy";
        String firstLoad = "pid_stored_first_load";
        for (String pid : new String[]{noPolicy, firstLoad}) {
            MmkvStore.getInstance(activity).putString("mmkv_waterfall_config", "rc_config_" + pid,
                    sspConfig("pid_interstitial").replace("\"pid_interstitial\"", "\"" + pid + "\""));
        }
        markLoadedBefore(activity, noPolicy);
        FirebaseRemoteConfig.setValue("sp_config_cache_policy_" + firstLoad, "true");

        for (String pid : new String[]{noPolicy, firstLoad}) {
            SdkHost.CacheListener listener = new SdkHost.CacheListener();
            TelnonoAdFetcher.build().startInterstitialAdFetch(pid, listener);
            // Waiting for the config request ensures the fetch has progressed far enough for a
            // stored start to have happened.
            SdkHost.await("the config request of " + pid, () -> configRequests(pid) == 1);
            // the SSP has no config for it, so nothing is loaded
            assertFalse(pid, CacheConfigManager.getInstance().hasPlacement(pid));
            // No start event reached the listener, so neither placement started from its stored
            // copy.
            assertTrue(pid + " " + listener.events, listener.events.isEmpty());
        }
    }

    /** source_ "Telnono" maps the placement to the SSP placement in adunit_id_ for the fetch and the show. */
    @Test
    public void onTheTelnonoBranchTheFetchAndShowUseTheMappedSspPlacement() {
        SdkHost.initSdk("app-id", "app-secret");
        String pid = "pid_ab_rewarded";
        FirebaseRemoteConfig.setValue("source_" + pid, "Telnono");
        FirebaseRemoteConfig.setValue("app_id_" + pid, "app-id");
        FirebaseRemoteConfig.setValue("adunit_id_" + pid, "pid_rewarded");

        assertEquals("startSuccess", SdkHost.fetch(pid, TelnonoAdFetcher.build()::startRewardedVideoAdFetch));
        // The config request names the mapped placement, and no request names the app's own id.
        assertEquals(1, configRequests("pid_rewarded"));
        assertEquals(0, configRequests(pid));
        // Availability and the show below use the app's id, not the mapped one.
        assertTrue(Telnono.getInstance().hasAvailableAdSource(pid));

        SdkHost.Recorder shown = new SdkHost.Recorder();
        Telnono.getInstance().showRewardedVideoAd(pid, shown);
        shown.awaitEnd("close");
        assertEquals("[start, rewarded 1, close]", shown.toString());
    }

    /** A third-party source in source_ loads through that network; the SSP is asked only with nox_fetch_all_. */
    @Test
    public void onTheThirdPartyBranchTheSspIsAskedForConfigOnlyWhenFetchAllIsOn() {
        SdkHost.initSdk("app-id", "app-secret");
        String alone = "pid_third_alone";
        String all = "pid_third_all";
        for (String pid : new String[]{alone, all}) {
            // Both placements point at AdMob through remote config, each with its own unit.
            FirebaseRemoteConfig.setValue("source_" + pid, "AdMob");
            FirebaseRemoteConfig.setValue("app_id_" + pid, "ca-app-pub-0000000000000000~1000000000");
            FirebaseRemoteConfig.setValue("adunit_id_" + pid, "ca-app-pub-0000000000000000/third-" + pid);
        }
        FirebaseRemoteConfig.setValue("nox_fetch_all_" + all, "true");

        // Both fetches succeed through the third-party network, whether or not the SSP is asked.
        assertEquals("startSuccess", fetchInterstitial(alone));
        assertEquals("startSuccess", fetchInterstitial(all));

        SdkHost.await("the fetch-all config request", () -> configRequests(all) == 1);
        // Counted only after the fetch-all request arrived, giving the lone placement as long to
        // send a request; it sent none.
        assertEquals(0, configRequests(alone));
    }

    private static String fetchBanner(String pid) {
        return SdkHost.fetch(pid, TelnonoAdFetcher.build().bannerSize(320, 50)::startBannerFetch);
    }

    private static String fetchInterstitial(String pid) {
        return SdkHost.fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch);
    }

    /**
     * Counts config requests whose JSON body names the placement exactly, quotes included, so
     * pid_x does not also match pid_x_more.
     */
    private int configRequests(String pid) {
        int n = 0;
        for (SspServer.Received request : server.getReceived(SspServer.CONFIG_PATH)) {
            if (request.body.contains("\"placementId\":\"" + pid + "\"")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Reads the SSP's config file for a placement from the config folder under SdkHost.SSP_DATA as
     * UTF-8 text.
     */
    private static String sspConfig(String pid) throws Exception {
        return new String(Files.readAllBytes(new File(SdkHost.SSP_DATA, "config/" + pid + ".json").toPath()),
                StandardCharsets.UTF_8);
    }

    /** What an earlier run leaves: the time its config of the placement was loaded. */
    private static void markLoadedBefore(Activity activity, String pid) {
        // The write may not be readable yet when putLong2 returns, hence the wait until getLong
        // returns it; any non-zero time, here 1, counts as an earlier load.
        SpUtils.putLong2(activity, "placement_load_time_" + pid, 1L);
        SdkHost.await("the stored load time", () -> SpUtils.getLong(activity, "placement_load_time_" + pid, 0) != 0);
    }
}
