/*
 * Loads promo ads for one placement and follows them through caching, hand-out and tracking, using
 * the SSP rule's record of requests to check what the SDK sent. The listener only records that
 * caching happened. The ads are read through PromoAds.getPromoAd, which moves on to the second ad
 * once its video is cached. Impression and click are reported with the activity that initSdk
 * returns, and the click is checked through the activity Robolectric records as started.
 */
package com.talvirio.sdk.ads.promo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.talvirio.sdk.PromoAds;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.ads.promo.listener.OnPromoAdsLoadListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ssp.SspServer;
import testing.SdkHost;

/**
 * Promo ads from the bid route: a reply with two VAST ads has their videos cached one after the
 * other and handed out in turn; impression and click go to the ad's trackers and landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoAdsTest {

    private static final String PID = "pid_promo";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Test
    public void promoAdsAreCachedHandedOutAndTracked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // initSdk returns an activity, which the impression and click calls below need.
        Activity activity = SdkHost.initSdk("app-id", "app-secret");
        RecordingPromoListener listener = new RecordingPromoListener();
        PromoAds.loadPromoAds(PID, listener);
        // The first callback arrives once the first video is cached.
        SdkHost.await("first promo video cached", () -> !listener.events.isEmpty());
        assertEquals("[cached]", listener.events.toString());
        String bid = server.getReceived(SspServer.BID_PATH).get(0).body;
        // The bid request asks for an ad count of 10 at 300 by 300.
        assertTrue(bid, bid.contains("\"adCount\":10") && bid.contains("\"w\":300,\"h\":300"));

        assertTrue(PromoAds.hasAvailableAd(PID));
        // While only the first video is cached, getPromoAd returns the first ad.
        PromoAd first = PromoAds.getPromoAd(PID);
        assertEquals("promo-ad-1", first.getAdId());
        assertEquals(PID, first.getPlacementId());
        // The source URL keeps the query string from the reply, while the cache path points at a
        // local copy.
        assertEquals(server.baseUrl() + "/creatives/video.mp4?promo=1", first.getAdSourceUrl());
        // the app plays the cached copy of the video
        assertArrayEquals(Files.readAllBytes(new File(SdkHost.SSP_DATA, "creatives/video.mp4").toPath()),
                Files.readAllBytes(new File(first.getAdSourceCachePath()).toPath()));
        // The second ad is handed out once its video is cached too.
        SdkHost.await("second promo ad handed out", () -> "promo-ad-2".equals(PromoAds.getPromoAd(PID).getAdId()));

        // Each of the ad's two impression trackers is requested.
        PromoAds.adImpression(activity, first);
        SdkHost.await("impression trackers", () -> !server.getReceived("/trackers/promo-1-imp").isEmpty()
                && !server.getReceived("/trackers/promo-1-imp2").isEmpty());
        PromoAds.adClick(activity, first);
        // The click opens the landing page with an ACTION_VIEW intent, read back from the shadow
        // application.
        SdkHost.await("landing page opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(Uri.parse(server.baseUrl() + "/trackers/promo-1-landing"), landing.getData());
        // The listener still holds a single cached event; caching the second ad and the tracking
        // calls add none.
        assertEquals("[cached]", listener.events.toString());
    }

    /**
     * Turns callbacks into strings, so a failure with code 2 and message "bid fail" becomes
     * "failed 2 bid fail". The copy-on-write list lets the test read it while callbacks append.
     */
    static final class RecordingPromoListener implements OnPromoAdsLoadListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onPromoAdsCached() {
            events.add("cached");
        }

        @Override
        public void onPromoAdsLoadFailed(int code, String msg) {
            events.add("failed " + code + " " + msg);
        }
    }
}
