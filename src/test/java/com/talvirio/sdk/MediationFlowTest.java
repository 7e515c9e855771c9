/*
 * Drives the SDK's mediation cache through the public Telnono and TelnonoAdFetcher calls for
 * interstitial, rewarded, banner, native and audio placements, with the rule's SSP server
 * answering the SDK. Each test fetches through SdkHost.fetch, whose returned string is the outcome
 * the fetch reported, such as startSuccess or startFailed with code and message. It then checks
 * hasAvailableAdSource and, for shows, the events an SdkHost.Recorder collected. The main looper
 * is advanced by hand wherever posted callbacks or timed playback must run before an assertion.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testing.SdkHost;

/**
 * Caching through mediation with the AdMob adapter, as an app does it: fetch, wait, ask for
 * availability and show. The SDK's singletons outlive a test in Robolectric's sandbox, so each
 * test uses placements of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationFlowTest {

    /**
     * The SDK's config requests in these tests go to this server, which the rule runs around each
     * test.
     */
    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        // Every fetch below needs an initialised SDK; TelnonoAdFetcherTest shows that a fetch
        // before init fails with not init.
        SdkHost.initSdk("app-id", "app-secret");
    }

    @Test
    public void aCachedInterstitialIsAvailableAndShowsOnce() {
        assertEquals("startSuccess", fetchInterstitial("pid_interstitial"));
        assertTrue(Telnono.getInstance().hasAvailableAdSource("pid_interstitial"));

        SdkHost.Recorder shown = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd("pid_interstitial", shown);
        // The show takes the cached ad synchronously, so availability is already false before any
        // of the show's events arrive.
        assertFalse(Telnono.getInstance().hasAvailableAdSource("pid_interstitial"));

        // The whole list is compared after close, so an extra or reordered event fails the test.
        shown.awaitEnd("close");
        assertEquals("[impression, close]", shown.toString());
    }

    @Test
    public void aCachedRewardedVideoStartsRewardsAndCloses() {
        assertEquals("startSuccess",
                SdkHost.fetch("pid_rewarded", TelnonoAdFetcher.build()::startRewardedVideoAdFetch));

        SdkHost.Recorder shown = new SdkHost.Recorder();
        Telnono.getInstance().showRewardedVideoAd("pid_rewarded", shown);

        shown.awaitEnd("close");
        assertEquals("[start, rewarded 1, close]", shown.toString());
    }

    @Test
    public void aWaiterHearsOfTheCachedAdUnlessRemoved() {
        List<String> events = new CopyOnWriteArrayList<>();
        // The first waiter is removed before anything is cached, and the second is registered
        // under the same pid; idling the looper shows that neither is called while the placement
        // is empty.
        Telnono.getInstance().waitAdCacheForSuccess("pid_banner", pid -> events.add("removed waiter " + pid));
        Telnono.getInstance().removeWaitAdCacheListener("pid_banner");
        Telnono.getInstance().waitAdCacheForSuccess("pid_banner", pid -> events.add("waitBack " + pid));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        assertEquals("startSuccess",
                SdkHost.fetch("pid_banner", TelnonoAdFetcher.build().bannerSize(320, 50)::startBannerFetch));

        // Only the waiter still registered hears the banner's cache success.
        assertEquals("[waitBack pid_banner]", events.toString());
    }

    @Test
    public void clearFixedDataForFeedEmptiesTheCachedNativesAndRefillsThem() {
        assertEquals("startSuccess",
                SdkHost.fetch("pid_native", (pid, l) -> TelnonoAdFetcher.build().startNativeAdFetch(pid, -1, l)));
        assertTrue(Telnono.getInstance().hasAvailableAdSource("pid_native"));

        // The clear empties the cache at once, and the refill it starts completes later, so the
        // refill is polled for instead of asserted.
        Telnono.getInstance().clearFixedDataForFeed("pid_native");

        assertFalse(Telnono.getInstance().hasAvailableAdSource("pid_native"));
        SdkHost.await("the refill", () -> Telnono.getInstance().hasAvailableAdSource("pid_native"));
    }

    @Test
    public void aFailingUnitGivesWayToTheNextAndAllFailingReportsStartFailed() {
        // its only unit fails
        assertEquals("startFailed -1 no fill", fetchInterstitial("pid_interstitial_fail"));
        assertFalse(Telnono.getInstance().hasAvailableAdSource("pid_interstitial_fail"));

        // the first unit fails, the second fills
        assertEquals("startSuccess", fetchInterstitial("pid_interstitial_waterfall"));
        assertTrue(Telnono.getInstance().hasAvailableAdSource("pid_interstitial_waterfall"));
    }

    /** The "AudioNetwork" stand-in's ad ends (reward, close) after 15 s of play; pause holds it. */
    @Test
    public void aCachedAudioAdShowsPausesAndResumesAndAFailingUnitAnswersStartFailed() {
        assertEquals("startSuccess", fetchAudio("pid_audio"));
        assertTrue(Telnono.getInstance().hasAvailableAdSource("pid_audio"));

        SdkHost.Recorder shown = new SdkHost.Recorder();
        Telnono.getInstance().showAudioAd("pid_audio", shown);
        // Five seconds of play pass before the pause; the following 60 s add no event, so playback
        // time does not advance while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Telnono.getInstance().pauseAudioAd("pid_audio");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("[impression]", shown.toString());

        Telnono.getInstance().resumeAudioAd("pid_audio");
        // Five seconds before the pause plus these ten make the 15 s after which the ad rewards
        // and closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[impression, reward, close]", shown.toString());

        // A failing audio unit reports the same startFailed -1 no fill as the failing
        // interstitial.
        assertEquals("startFailed -1 no fill", fetchAudio("pid_audio_fail"));
    }

    private static String fetchInterstitial(String pid) {
        return SdkHost.fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch);
    }

    /**
     * The audio builder is given a 320 by 50 size before the fetch starts.
     */
    private static String fetchAudio(String pid) {
        return SdkHost.fetch(pid, TelnonoAdFetcher.build().audioAdSize(320, 50)::startAudioAdFetch);
    }
}
