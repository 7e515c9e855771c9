/*
 * Checks the banner view's timed refresh against the simulated clock of the paused main looper.
 * Each test shows a cached pid_banner ad in a new NoxBannerView that is the activity's content. It
 * then advances the looper and counts impression events on the Recorder handed to show. A refresh
 * needs a newly cached ad, so awaitCached runs before the clock moves, and a missing refresh then
 * points at the timer rather than at an empty cache. The fetch runs once per class, and setUp sets
 * the options again before each test.
 */
package com.talvirio.sdk.ads.banner.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.configration.TelnonoOptions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testing.SdkHost;

/**
 * A shown banner refreshes itself every TelnonoOptions interval while it is visible, waits while it
 * is hidden, and stops when destroyed; the ad flag sits on it unless hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerRefreshTest {

    private static final String PID = "pid_banner";
    /**
     * This is the refresh period handed to the options, and the tests advance by it. For example,
     * after 19 s there is still one impression, and the 20th second brings the second.
     */
    private static final int INTERVAL_SEC = 20;
    /** A fetch runs once per placement in a process, and the tests of a class share one. */
    private static boolean fetched;

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkHost.initSdk("app-id", "app-secret");
        // This is set again before every test because withAutoRefreshOffTheBannerStays turns auto
        // refresh off on the same Telnono instance.
        setOptions(new TelnonoOptions.Builder().setBannerAutoRefreshIntervalSec(INTERVAL_SEC));
    }

    @Test
    public void aVisibleBannerShowsAgainAfterTheIntervalAndNoMoreOnceDestroyed() {
        NoxBannerView banner = showCachedBanner();
        SdkHost.Recorder shown = show(banner, PID);

        // The first show used up the cached ad, so the test waits for a new one that the refresh
        // can show.
        awaitCached(PID);
        // At one second short of the interval, 19 s, no refresh may have happened yet.
        advance(INTERVAL_SEC - 1);
        assertEquals(1, shown.count("impression"));
        advance(1);
        // Crossing the 20 s mark must give the same recorder its second impression.
        SdkHost.await("the refresh", () -> shown.count("impression") == 2);

        banner.destroyAd();
        // an ad is ready, so only a timer left running would show it
        awaitCached(PID);
        // An ad is ready, so three more intervals would add impressions only if the timer had
        // outlived destroyAd.
        advance(3 * INTERVAL_SEC);
        // The recorder's text is the failure message, so any extra events show up in the report.
        assertEquals(shown.toString(), 2, shown.count("impression"));
    }

    @Test
    public void aHiddenBannerIsNotRefreshedUntilItIsVisibleAgain() {
        NoxBannerView banner = showCachedBanner();
        SdkHost.Recorder shown = show(banner, PID);
        awaitCached(PID);

        banner.setVisibility(View.INVISIBLE);
        // While the view is INVISIBLE, two whole intervals pass with no show.
        advance(2 * INTERVAL_SEC);
        assertEquals(1, shown.count("impression"));

        banner.setVisibility(View.VISIBLE);
        // Once the view is visible again, one more interval is enough to bring the refresh.
        advance(INTERVAL_SEC);
        SdkHost.await("the refresh", () -> shown.count("impression") == 2);
    }

    @Test
    public void withAutoRefreshOffTheBannerStays() {
        // This replaces the 20 s options for this test only, and setUp restores them before the
        // next.
        setOptions(new TelnonoOptions.Builder().setBannerAutoRefresh(false));
        NoxBannerView banner = showCachedBanner();
        SdkHost.Recorder shown = show(banner, PID);
        awaitCached(PID);

        advance(3 * INTERVAL_SEC);
        assertEquals(1, shown.count("impression"));
    }

    /** The third-party branch of source_&lt;pid&gt; refreshes its banners itself, so the view does not. */
    @Test
    public void aBannerOfTheThirdPartyBranchIsNotRefreshedByTheView() {
        String pid = "pid_third_banner";
        // Remote config keys are a prefix plus the pid. Here the source routes this placement to
        // the third-party branch, and the app and unit ids follow the same pattern.
        FirebaseRemoteConfig.setValue("source_" + pid, "AdMob");
        FirebaseRemoteConfig.setValue("app_id_" + pid, "ca-app-pub-0000000000000000~1000000000");
        FirebaseRemoteConfig.setValue("adunit_id_" + pid, "ca-app-pub-0000000000000000/third-banner");
        assertEquals("startSuccess",
                SdkHost.fetch(pid, TelnonoAdFetcher.build().bannerSize(320, 50)::startBannerFetch));
        // The view is built here directly, since showCachedBanner is tied to pid_banner.
        NoxBannerView banner = new NoxBannerView(activity);
        activity.setContentView(banner);

        SdkHost.Recorder shown = show(banner, pid);
        awaitCached(pid);
        // Even with an ad cached and three intervals gone by, the view has shown only its first
        // ad.
        advance(3 * INTERVAL_SEC);
        assertEquals(1, shown.count("impression"));
    }

    @Test
    public void theAdFlagIsDrawnOverTheBannerUnlessHidden() {
        NoxBannerView flagged = showCachedBanner();
        show(flagged, PID);
        // The flag is counted as an ImageView inside the banner's view tree.
        assertEquals(1, SdkHost.viewsIn(flagged, ImageView.class).size());

        awaitCached(PID);
        NoxBannerView plain = new NoxBannerView(activity);
        activity.setContentView(plain);
        // This is set before show, so the second view renders without the flag.
        plain.hideAdFlag(true);
        show(plain, PID);
        assertEquals(0, SdkHost.viewsIn(plain, ImageView.class).size());
    }

    /** A banner view on screen, with pid_banner fetched and an ad cached. */
    private NoxBannerView showCachedBanner() {
        // The static flag lets only the first test of the class fetch, because a placement is
        // fetched once per process.
        if (!fetched) {
            assertEquals("startSuccess",
                    SdkHost.fetch(PID, TelnonoAdFetcher.build().bannerSize(320, 50)::startBannerFetch));
            fetched = true;
        }
        awaitCached(PID);
        NoxBannerView banner = new NoxBannerView(activity);
        activity.setContentView(banner);
        return banner;
    }

    private static SdkHost.Recorder show(NoxBannerView banner, String pid) {
        SdkHost.Recorder shown = new SdkHost.Recorder();
        // The call returns after the Recorder sees impression, and the next line checks that
        // impression was the only event.
        banner.show(pid, shown);
        shown.awaitEnd("impression");
        assertEquals("[impression]", shown.toString());
        return shown;
    }

    private static void awaitCached(String pid) {
        // This polls the Telnono singleton until it reports a ready ad source for the pid.
        SdkHost.await("an ad cached for " + pid, () -> Telnono.getInstance().hasAvailableAdSource(pid));
    }

    private static void advance(int seconds) {
        // This runs the main-looper tasks that fall due within the given span of simulated time,
        // which is where the refresh timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void setOptions(TelnonoOptions.Builder builder) {
        Telnono.getInstance().setTelnonoOptions(builder.build());
    }
}
