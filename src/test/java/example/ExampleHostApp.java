package example;

import android.app.Activity;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ssp.SspServer;
import testing.SdkHost;

/**
 * An example host app: it starts the SSP stand-in, inits the SDK from an Activity, caches an
 * interstitial and a rewarded video, waits for them, shows them, and prints what the SDK answers.
 * Run it with: mvn -B -q test -Dtest=ExampleHostApp -Dssp.data=stubs/ssp-data
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    /**
     * Placement ids used for both fetching and showing; the markers in done are built from them.
     */
    private static final String INTERSTITIAL = "pid_interstitial";
    private static final String REWARDED = "pid_rewarded";

    /**
     * Markers the callbacks add and the awaits poll; a close and an error add the same marker, so
     * a failed show still ends its wait.
     */
    private final List<String> done = new ArrayList<>();

    @Test
    public void run() throws Exception {
        SspServer server = SdkHost.startSsp();
        try {
            Activity activity = SdkHost.initSdk("example-app-id", "example-secret");
            Telnono telnono = Telnono.getInstance();
            print("init from " + activity.getClass().getSimpleName() + ": isSDKAvailable=" + telnono.isSDKAvailable()
                    + ", version " + telnono.getSDKVersionName() + " (" + telnono.getSDKVersionCode() + ")");

            // The start listeners only print; readiness is judged by the waitAdCacheForSuccess
            // callbacks below, not by startSuccess.
            TelnonoAdFetcher.build().startInterstitialAdFetch(INTERSTITIAL, new PrintingCacheListener(INTERSTITIAL));
            TelnonoAdFetcher.build().startRewardedVideoAdFetch(REWARDED, new PrintingCacheListener(REWARDED));
            for (String pid : new String[]{INTERSTITIAL, REWARDED}) {
                // The callback is passed its placement, so one lambda serves both ids; e.g.
                // caching pid_rewarded adds "cached pid_rewarded".
                telnono.waitAdCacheForSuccess(pid, placementId -> {
                    print("waitBack " + placementId);
                    done.add("cached " + placementId);
                });
            }
            // Both markers are needed, so if either ad never caches the run fails with a timeout
            // after 10 s.
            SdkHost.await("both ads cached", () -> done.contains("cached " + INTERSTITIAL) && done.contains("cached " + REWARDED));

            print("hasAvailableAdSource(" + INTERSTITIAL + ")=" + telnono.hasAvailableAdSource(INTERSTITIAL));
            // Shown only after both caches are ready; the rewarded show waits until this one has
            // closed or failed.
            telnono.showInterstitialAd(INTERSTITIAL, new OnInterstitialShowListener() {
                @Override
                public void onInterstitialImpression() {
                    print("interstitial impression");
                }

                @Override
                public void onInterstitialClick() {
                    print("interstitial click");
                }

                @Override
                public void onInterstitialClose() {
                    print("interstitial close");
                    done.add("interstitial closed");
                }

                @Override
                public void onInterstitialError(int code, String msg) {
                    print("interstitial error " + code + " " + msg);
                    // An error adds the close marker too, so the wait below ends on failure
                    // instead of timing out.
                    done.add("interstitial closed");
                }
            });
            SdkHost.await("interstitial closed", () -> done.contains("interstitial closed"));

            print("hasAvailableAdSource(" + REWARDED + ")=" + telnono.hasAvailableAdSource(REWARDED));
            telnono.showRewardedVideoAd(REWARDED, new OnRewardedVideoShowListener() {
                @Override
                public void onRewardedVideoStart() {
                    print("rewarded start");
                }

                @Override
                public void onRewardedVideoPlaying() {
                    print("rewarded playing");
                }

                @Override
                public void onRewardedVideoFinish() {
                    print("rewarded finish");
                }

                @Override
                public void onRewardedVideoClick() {
                    print("rewarded click");
                }

                @Override
                public void onRewardedVideoClose() {
                    print("rewarded close");
                    done.add("rewarded closed");
                }

                @Override
                public void onRewardedVideoError(int code, String msg) {
                    print("rewarded error " + code + " " + msg);
                    done.add("rewarded closed");
                }

                @Override
                public void onRewardedVideoRewarded(String rewardItem) {
                    print("rewarded reward " + rewardItem);
                }
            });
            // Ends on close or error, as the interstitial wait did; rewards are printed but not
            // waited for.
            SdkHost.await("rewarded closed", () -> done.contains("rewarded closed"));
        } finally {
            // Stopped in finally, so an AssertionError from any wait still shuts the server down.
            server.stop();
        }
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }

    /**
     * Start listener tagged with its placement id, so interleaved fetch answers can be told apart
     * in the output.
     */
    private static class PrintingCacheListener implements OnAdCacheStartListener {
        private final String pid;

        PrintingCacheListener(String pid) {
            this.pid = pid;
        }

        @Override
        public void startSuccess() {
            print("startSuccess " + pid);
        }

        @Override
        public void startFailed(int code, String msg) {
            print("startFailed " + pid + " " + code + " " + msg);
        }
    }
}
