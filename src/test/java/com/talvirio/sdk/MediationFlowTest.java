package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ssp.SspServer;
import testing.SdkHost;

/**
 * Caching through mediation with the AdMob adapter, as an app does it: fetch, wait, ask for
 * availability and show. The SDK's singletons outlive a test in Robolectric's sandbox, so each
 * test uses placements of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationFlowTest {

    private SspServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkHost.startSsp();
        SdkHost.initSdk("app-id", "app-secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCachedInterstitialIsAvailableAndShowsOnce() {
        assertEquals("startSuccess", fetchInterstitial("pid_interstitial"));
        assertTrue(Telnono.getInstance().hasAvailableAdSource("pid_interstitial"));

        Telnono.getInstance().showInterstitialAd("pid_interstitial", new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                events.add("impression");
            }

            @Override
            public void onInterstitialClick() {
                events.add("click");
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
        assertFalse(Telnono.getInstance().hasAvailableAdSource("pid_interstitial"));

        SdkHost.await("the close", () -> events.contains("close"));
        assertEquals("[impression, close]", events.toString());
    }

    @Test
    public void aCachedRewardedVideoStartsRewardsAndCloses() {
        SdkHost.CacheListener fetch = new SdkHost.CacheListener();
        TelnonoAdFetcher.build().startRewardedVideoAdFetch("pid_rewarded", fetch);
        assertEquals("startSuccess", fetch.await());

        Telnono.getInstance().showRewardedVideoAd("pid_rewarded", new OnRewardedVideoShowListener() {
            @Override
            public void onRewardedVideoStart() {
                events.add("start");
            }

            @Override
            public void onRewardedVideoPlaying() {
                events.add("playing");
            }

            @Override
            public void onRewardedVideoFinish() {
                events.add("finish");
            }

            @Override
            public void onRewardedVideoClick() {
                events.add("click");
            }

            @Override
            public void onRewardedVideoClose() {
                events.add("close");
            }

            @Override
            public void onRewardedVideoError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }

            @Override
            public void onRewardedVideoRewarded(String rewardItem) {
                events.add("reward " + rewardItem);
            }
        });

        SdkHost.await("the close", () -> events.contains("close"));
        assertEquals("[start, reward 1, close]", events.toString());
    }

    @Test
    public void aWaiterHearsOfTheCachedAdUnlessRemoved() {
        Telnono.getInstance().waitAdCacheForSuccess("pid_banner", pid -> events.add("removed waiter " + pid));
        Telnono.getInstance().removeWaitAdCacheListener("pid_banner");
        Telnono.getInstance().waitAdCacheForSuccess("pid_banner", pid -> events.add("waitBack " + pid));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        SdkHost.CacheListener fetch = new SdkHost.CacheListener();
        TelnonoAdFetcher.build().bannerSize(320, 50).startBannerFetch("pid_banner", fetch);
        assertEquals("startSuccess", fetch.await());

        assertEquals("[waitBack pid_banner]", events.toString());
    }

    @Test
    public void clearFixedDataForFeedEmptiesTheCachedNatives() {
        SdkHost.CacheListener fetch = new SdkHost.CacheListener();
        TelnonoAdFetcher.build().startNativeAdFetch("pid_native", -1, fetch);
        assertEquals("startSuccess", fetch.await());
        assertTrue(Telnono.getInstance().hasAvailableAdSource("pid_native"));

        Telnono.getInstance().clearFixedDataForFeed("pid_native");

        assertFalse(Telnono.getInstance().hasAvailableAdSource("pid_native"));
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

    /** No adapter implements MediationAudioAd: the unit's load is "not support", so the pool comes back empty. */
    @Test
    public void audioHasNoAdapterSoItsFetchFailsAndItsShowFindsNoSource() {
        SdkHost.CacheListener fetch = new SdkHost.CacheListener();
        TelnonoAdFetcher.build().audioAdSize(320, 50).startAudioAdFetch("pid_audio", fetch);
        assertEquals("startFailed -1 no fill", fetch.await());
        assertFalse(Telnono.getInstance().hasAvailableAdSource("pid_audio"));

        Telnono.getInstance().showAudioAd("pid_audio", new OnAudioShowListener() {
            @Override
            public void onAudioImpression() {
                events.add("impression");
            }

            @Override
            public void onAudioClick() {
                events.add("click");
            }

            @Override
            public void onAudioError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }

            @Override
            public void onAudioClose() {
                events.add("close");
            }

            @Override
            public void onAudioReward() {
                events.add("reward");
            }
        });
        // nothing is playing, so pause and resume find no ad and report nothing
        Telnono.getInstance().pauseAudioAd("pid_audio");
        Telnono.getInstance().resumeAudioAd("pid_audio");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error -1 no source]", events.toString());
    }

    private String fetchInterstitial(String pid) {
        SdkHost.CacheListener fetch = new SdkHost.CacheListener();
        TelnonoAdFetcher.build().startInterstitialAdFetch(pid, fetch);
        return fetch.await();
    }
}
