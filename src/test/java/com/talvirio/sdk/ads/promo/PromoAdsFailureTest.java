/*
 * Calls loadPromoAds twice with one recording listener, first before the SDK is initialized and
 * then after it. After each call, the test compares the listener's events and the requests the SSP
 * rule received. Only the second call reaches the bid route, which it hits once.
 */
package com.talvirio.sdk.ads.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvirio.sdk.PromoAds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ssp.SspServer;
import testing.SdkHost;

/** loadPromoAds before init does nothing; after init a bid reply with no ads is a load failure. */
@RunWith(RobolectricTestRunner.class)
public class PromoAdsFailureTest {

    private static final String PID = "pid_promo_empty";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Test
    public void loadBeforeInitIsIgnoredAndAReplyWithNoAdsFails() throws Exception {
        PromoAdsTest.RecordingPromoListener listener = new PromoAdsTest.RecordingPromoListener();
        PromoAds.loadPromoAds(PID, listener);
        // The sleep and the looper drain give an ignored load time to reach the network or the
        // listener before the empty checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.events.isEmpty());
        assertTrue(server.getReceived().isEmpty());

        SdkHost.initSdk("app-id", "app-secret");
        PromoAds.loadPromoAds(PID, listener);
        SdkHost.await("load failure", () -> !listener.events.isEmpty());
        // A bid reply with no ads fails the load with code 2 and message "bid fail".
        assertEquals("[failed 2 bid fail]", listener.events.toString());
        assertEquals(1, server.getReceived(SspServer.BID_PATH).size());
        // Nothing is available after the failure.
        assertFalse(PromoAds.hasAvailableAd(PID));
    }
}
