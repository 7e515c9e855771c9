/*
 * Checks the retry schedule of an offline load that gets no ad. It counts offline requests,
 * meaning bid-path requests whose body names the pid and sets cache to true. After each reply the
 * test steps main-looper time to just before and then past the expected delay. For the 2 s retry
 * the steps are 1.5 s and then 2.5 s in total. For the 4 s retry they are 3 s and then 4.5 s.
 * Before each mark it asserts that the count has not moved.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.IntSupplier;

import ssp.SspServer;
import testing.SdkHost;

/**
 * An offline load the stand-in has no ad for fails, and is retried after 2, then 4 seconds, while
 * the placement stays unavailable.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineLoadRetryTest {

    private static final String PID = "pid_offline_nofill";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        OfflineTesting.enableOffline(PID);
    }

    @Test
    public void failedOfflineLoadIsRetriedWithGrowingDelays() {
        SdkHost.initSdk("app-id", "app-secret");
        // Filtering by pid and cache flag leaves out any other request to the same bid path.
        IntSupplier offlineRequests = () -> (int) server.getReceived(SspServer.BID_PATH).stream()
                .filter(r -> r.body.contains("\"placementId\":\"" + PID + "\"") && r.body.contains("\"cache\":true"))
                .count();
        TelnonoAdFetcher.build().startInterstitialAdFetch(PID, null);
        SdkHost.await("first offline request", () -> offlineRequests.getAsInt() == 1);
        // The retry is only scheduled once the reply is handled, so looper time advanced before
        // that would not count toward it.
        settle();

        // At 1.5 s the 2 s retry is not yet due.
        idleFor(Duration.ofMillis(1500));
        assertEquals(1, offlineRequests.getAsInt());
        // By 2.5 s in total, the 2 s mark has passed.
        idleFor(Duration.ofMillis(1000));
        SdkHost.await("retry after 2 s", () -> offlineRequests.getAsInt() == 2);
        settle();

        // At 3 s after the first retry, the 4 s delay has not yet run out.
        idleFor(Duration.ofMillis(3000));
        assertEquals(2, offlineRequests.getAsInt());
        idleFor(Duration.ofMillis(1500));
        SdkHost.await("retry after 4 s more", () -> offlineRequests.getAsInt() == 3);
        // After three empty replies the placement still has no ad to show.
        assertFalse(Telnono.getInstance().hasAvailableAdSource(PID));
    }

    /** Lets the stand-in's empty reply reach the SDK, which then schedules its retry. */
    private static void settle() {
        // This waits in wall-clock time, because advancing the looper alone does not let the reply
        // arrive.
        long end = System.currentTimeMillis() + 500;
        SdkHost.await("reply handled", () -> System.currentTimeMillis() > end);
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
