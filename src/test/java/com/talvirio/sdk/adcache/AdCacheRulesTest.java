package com.talvirio.sdk.adcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ssp.SspServer;
import testing.SdkHost;

/**
 * The rules of the cache hubs, through the app's calls and the AdMob stand-in: which cached ad
 * a show takes, the feed index and the backup cursor, dropping ads the adapter lost, how many
 * units a pool runs at once and when it stops, the retry of an empty pool, and waiters. The
 * placements are stubs/ssp-data/config/pid_rules_*.json and the AdMob ones of the flow tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheRulesTest {

    /**
     * The stub placements' AdMob unit ids are this prefix followed by a unit number.
     */
    private static final String UNIT = "ca-app-pub-0000000000000000/";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    /**
     * The tests count and peek the same hub the SDK fills.
     */
    private final AdCacheManager cache = AdCacheManager.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkHost.initSdk("app-id", "app-secret");
    }

    /** High pool [1, 2] of size 2, low pool [3]: the high pool's first unit goes first, also when it refilled last. */
    @Test
    public void aShowTakesTheHighPoolsLowestSortPositionWhateverTheOrderOfArrival() {
        String pid = "pid_rules_native_order";
        assertEquals("startSuccess", fetchNative(pid));
        // Three is both slots of the high pool plus the one of the low pool.
        SdkHost.await("both pools full", () -> cache.getCacheSize(pid) == 3);

        NativeAd first = showNative(pid, -1);
        // Unit 1 has the lowest sort position in the high pool.
        assertEquals(UNIT + "3000000001", first.getSourceId());

        // the take refills the high pool: unit 1 loads again and lands behind unit 2's ad
        SdkHost.await("the refill", () -> cache.getCacheSize(pid) == 3);
        NativeAd second = showNative(pid, -1);
        assertEquals(UNIT + "3000000001", second.getSourceId());
        // A different ad id proves this is the refilled ad, not the one taken before.
        assertNotEquals(first.getAdId(), second.getAdId());
    }

    @Test
    public void aFeedIndexKeepsItsNativeUntilTheFeedIsCleared() {
        String pid = "pid_rules_native_feed";
        assertEquals("startSuccess", fetchNative(pid));
        SdkHost.await("the pool full", () -> cache.getCacheSize(pid) == 2);

        // Index 0 pins the ad it takes to feed row 0.
        NativeAd row0 = showNative(pid, 0);
        SdkHost.await("the refill", () -> cache.getCacheSize(pid) == 2);
        // A second show of row 0 gets the pinned ad back rather than taking one from the pool.
        assertEquals(row0.getAdId(), showNative(pid, 0).getAdId());
        // Row 1 has no pinned ad yet, so it takes a fresh one.
        assertNotEquals(row0.getAdId(), showNative(pid, 1).getAdId());

        Telnono.getInstance().clearFixedDataForFeed(pid);
        // The clear empties the placement at once, before any refill lands.
        assertEquals(0, cache.getCacheSize(pid));
        // the refill the row-1 take started lands after the clear
        SdkHost.await("the refill", () -> cache.getCacheSize(pid) > 0);
        // After the clear, row 0 is no longer pinned and takes another ad.
        assertNotEquals(row0.getAdId(), showNative(pid, 0).getAdId());
    }

    @Test
    public void aBackupBannerTakesTheNextBestAndLeavesTheBestForThePrimary() {
        String pid = "pid_rules_banner_backup";
        assertEquals("startSuccess", fetchBanner(pid));
        SdkHost.await("the pool full", () -> cache.getCacheSize(pid) == 2);

        NoxBannerView backup = new NoxBannerView(activity);
        activity.setContentView(backup);
        // Index 1 marks this view as the backup.
        backup.show(pid, 1, new SdkHost.Recorder());

        // the take is at once, the refill it starts answers later on the main looper
        assertEquals(1, cache.getCacheSize(pid));
        // The ad left behind is the best unit's, kept for the primary view.
        assertEquals(UNIT + "3000000021", cache.peekAd(pid).getSourceId());
    }

    @Test
    public void anAdItsAdapterNoLongerHoldsIsDroppedAndTheCacheRefills() {
        String pid = "pid_interstitial";
        assertEquals("startSuccess", SdkHost.fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch));

        AdUnitManager.instance = null; // the adapters are gone, and the ads they held with them

        // The availability check finds the ad gone, drops it and starts the refill awaited below.
        assertFalse(Telnono.getInstance().hasAvailableAdSource(pid));
        assertEquals(0, cache.getCacheSize(pid));
        SdkHost.await("the refill", () -> Telnono.getInstance().hasAvailableAdSource(pid));
    }

    /** Three units, two at once, a pool of one: both running units load, the third is never asked. */
    @Test
    public void aPoolRunsItsConcurrentUnitsAtOnceAndStopsWhenFull() {
        String pid = "pid_rules_banner_concurrent";
        assertEquals("startSuccess", fetchBanner(pid));
        // Action 3001 counts answered loads; the test waits until both running units have
        // answered.
        SdkHost.await("both loads answered", () -> actionUnits(pid, 3001).size() == 2);
        // Settling gives a late request for the third unit time to arrive before the assert.
        settle();

        // Action 3000 requests come only from units 31 and 32; the list is sorted, so arrival
        // order does not matter.
        assertEquals("[3000000031, 3000000032]", actionUnits(pid, 3000).toString());
        // The pool holds one ad even though two units loaded.
        assertEquals(1, cache.getCacheSize(pid));
    }

    /** pid_interstitial_fail: its only unit fails; retryTime 3, retryInterval 5 s. */
    @Test
    public void anEmptyPoolIsRetriedRetryTimeTimesEveryRetryInterval() {
        String pid = "pid_interstitial_fail";
        RetryManager retry = RetryManager.getInstance();
        assertEquals("startFailed -1 no fill", SdkHost.fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch));
        // The failed fetch itself counts as attempt 1.
        assertEquals(1, retry.getHighRetryCount(pid));

        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // 4900 ms is 100 ms short of the 5 s interval.
        main.idleFor(Duration.ofMillis(4900));
        assertTrue("no retry before the interval", retry.isHighRetryWaiting(pid));
        assertEquals(1, retry.getHighRetryCount(pid));
        for (int attempt = 2; attempt <= 3; attempt++) {
            // Attempt 2 needs only the last 100 ms of the first interval; attempt 3 needs a full 5
            // s.
            main.idleFor(Duration.ofMillis(attempt == 2 ? 100 : 5000));
            int expected = attempt;
            SdkHost.await("retry " + (attempt - 1), () -> retry.getHighRetryCount(pid) == expected);
        }
        // One more interval after attempt 3 schedules nothing further.
        main.idleFor(Duration.ofSeconds(5));
        SdkHost.await("the retries used up", () -> !retry.isHighRetryWaiting(pid));
        assertEquals(0, retry.getHighRetryTime(pid));
    }

    @Test
    public void aWaiterOnAPlacementWithAnAdHearsAtOnce() {
        assertEquals("startSuccess",
                SdkHost.fetch("pid_rewarded", TelnonoAdFetcher.build()::startRewardedVideoAdFetch));

        List<String> heard = new CopyOnWriteArrayList<>();
        Telnono.getInstance().waitAdCacheForSuccess("pid_rewarded", heard::add);

        // There is no await: with an ad cached, the waiter must be called during the call itself.
        assertEquals("[pid_rewarded]", heard.toString());
    }

    private static String fetchNative(String pid) {
        return SdkHost.fetch(pid, (p, l) -> TelnonoAdFetcher.build().startNativeAdFetch(p, -1, l));
    }

    private static String fetchBanner(String pid) {
        return SdkHost.fetch(pid, TelnonoAdFetcher.build().bannerSize(320, 50)::startBannerFetch);
    }

    /** Shows the placement in a native view as a feed row (index -1: no row) and returns the ad it took. */
    private NativeAd showNative(String pid, int index) {
        NoxNativeView view = new NoxNativeView(activity);
        view.show(pid, index, null);
        return view.getNativeAd();
    }

    /** The unit ids (last path part) of the placement's mediation action logs of one action, sorted. */
    private List<String> actionUnits(String pid, int action) {
        // The prefix is matched literally, and the captured group holds only the unit number.
        Pattern unit = Pattern.compile("\"adUnitId\":\"" + Pattern.quote(UNIT) + "(\\d+)\"");
        List<String> units = new ArrayList<>();
        for (SspServer.Received log : server.getReceived(SspServer.ACTION_LOG_PATH)) {
            Matcher m = unit.matcher(log.body);
            // The placement check keeps other placements' action logs out of the list.
            if (("actionType=" + action).equals(log.query) && log.body.contains("\"placementId\":\"" + pid + "\"") && m.find()) {
                units.add(m.group(1));
            }
        }
        Collections.sort(units);
        return units;
    }

    /** Lets late reports arrive. */
    private static void settle() {
        // This measures wall-clock time, not looper time, so the reports get real time to arrive.
        long end = System.currentTimeMillis() + 300;
        SdkHost.await("a while", () -> System.currentTimeMillis() > end);
    }
}
