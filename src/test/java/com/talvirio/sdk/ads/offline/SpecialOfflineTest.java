package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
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
 * With special offline switched on in remote config, a third-party (AdMob stand-in) ad kept aside
 * is what showInterstitialAd / showRewardedVideoAd show when nothing else is ready, handed out once.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialOfflineTest {

    private static final String INTERSTITIAL = "pid_special_interstitial";
    private static final String REWARDED = "pid_special_rewarded";

    private SspServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.startSsp();
        for (String pid : new String[]{INTERSTITIAL, REWARDED}) {
            FirebaseRemoteConfig.setValue("special_offline_enable_" + pid, "true");
            FirebaseRemoteConfig.setValue("special_offline_params_" + pid, "{\"adSource\":\"AdMob\","
                    + "\"networkAppId\":\"ca-app-pub-0000000000000000~1000000000\",\"adUnitId\":\"special-" + pid + "\"}");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thirdPartyAdKeptAsideIsShownOnceWhenNothingElseIsReady() {
        SdkHost.initSdk("app-id", "app-secret");
        TelnonoAdFetcher.build().startInterstitialAdFetch(INTERSTITIAL, null);
        TelnonoAdFetcher.build().startRewardedVideoAdFetch(REWARDED, null);
        SdkHost.await("special offline ads loaded", () -> SpecialOfflineManager.getInstance().getInterstitialAd(INTERSTITIAL) != null
                && SpecialOfflineManager.getInstance().getRewardedVideoAd(REWARDED) != null);

        assertTrue(Telnono.getInstance().hasAvailableAdSource(INTERSTITIAL));
        assertTrue(SpecialOfflineManager.getInstance().consumeAvailability(INTERSTITIAL));
        OfflineTesting.RecordingInterstitialListener interstitial = new OfflineTesting.RecordingInterstitialListener();
        Telnono.getInstance().showInterstitialAd(INTERSTITIAL, interstitial);
        SdkHost.await("interstitial closed", () -> interstitial.events.contains("close"));
        assertEquals("[impression, close]", interstitial.events.toString());
        assertFalse(SpecialOfflineManager.getInstance().consumeAvailability(INTERSTITIAL));

        assertTrue(Telnono.getInstance().hasAvailableAdSource(REWARDED));
        List<String> rewarded = new CopyOnWriteArrayList<>();
        Telnono.getInstance().showRewardedVideoAd(REWARDED, new RecordingRewardedListener(rewarded));
        SdkHost.await("rewarded closed", () -> rewarded.contains("close"));
        assertTrue(rewarded.toString(), rewarded.contains("start") && rewarded.contains("rewarded"));
        assertFalse(SpecialOfflineManager.getInstance().consumeAvailability(REWARDED));
    }

    private static final class RecordingRewardedListener implements OnRewardedVideoShowListener {
        private final List<String> events;

        RecordingRewardedListener(List<String> events) {
            this.events = events;
        }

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
            events.add("rewarded");
        }
    }
}
