package com.talvirio.sdk.ads.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.R;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.bidding.event.BidEvent;
import com.talvirio.sdk.ads.dsp.DspInterstitialShowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import testing.SdkHost;

/**
 * An HTML interstitial bid at 3.0 beats the cached AdMob ad (cpm 1.0): the show opens the DSP
 * activity, whose page gets its preloads from the cache, and reports impression and close.
 */
@RunWith(RobolectricTestRunner.class)
public class DspInterstitialTest {

    private static final String PID = "pid_dsp_interstitial";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        DspTesting.enableBidding(PID);
    }

    @Test
    public void bidBeatingTheCachedAdShowsInTheDspActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkHost.initSdk("app-id", "app-secret");
        // The fetch must report startSuccess before anything else is awaited, so a failed start
        // shows up here and not as a timeout later.
        assertEquals("startSuccess", SdkHost.fetch(PID, TelnonoAdFetcher.build()::startInterstitialAdFetch));
        // The waterfall ad is cached first, so the DSP bid has a price to beat: 1.0 from the
        // cached ad against 3.0 from the bid.
        SdkHost.await("the bidding source's ad", () -> BiddingNoxAdSource.getInstance().getAvailableAd(PID, -1) != null);
        SdkHost.await("the DSP bid", () -> DspBidManager.getInstance().hasBid(PID));
        // The show waits until both preloads are complete; otherwise the page's script below could
        // not come from the cache.
        SdkHost.await("its preloads", () -> DspTesting.preloaded(PID));
        assertTrue(Telnono.getInstance().hasAvailableAdSource(PID));

        SdkHost.Recorder listener = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd(PID, listener);
        // The bid result is read just after the show. The DSP bid wins at 3.0 over the waterfall
        // price of 1.0.
        BidEvent result = BiddingManager.getInstance().getBidResult(PID);
        assertEquals("TelnonoDsp", result.getSourceName());
        assertEquals(1.0f, result.getWaterfallPrice(), 0);
        assertEquals(3.0f, result.getDspPrice(), 0);
        // A bid is shown once, so the next show needs a new bid.
        assertFalse("the shown bid is consumed", DspBidManager.getInstance().hasBid(PID));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DspInterstitialShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PID, intent.getStringExtra("placementId"));
        // The HTML handed to the activity still carries its preLoad meta tags, which the WebView
        // client matches against the cache.
        assertTrue(intent.getStringExtra("ad_html").contains("<meta name=\"preLoad\""));

        Activity activity = Robolectric.buildActivity(DspInterstitialShowActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.nox_sdp_webview);
        WebViewClient client = webView.getWebViewClient();
        // The page's script is served from the preload cache, not from the network.
        WebResourceResponse script = client.shouldInterceptRequest(webView,
                SdkHost.get(server.baseUrl() + "/creatives/ad.js"));
        assertNotNull(script);
        assertEquals("document.body.setAttribute('data-ad', 'loaded');",
                new String(script.getData().readAllBytes(), StandardCharsets.UTF_8).trim());

        // Robolectric's WebView runs no page, so the page finish is called by hand; it is what
        // reports the impression.
        client.onPageFinished(webView, "about:blank");
        // The impression reaches the listener and its postback reaches the server on separate
        // paths, so the test waits for both.
        SdkHost.await("impression and its postback", () -> listener.events.contains("impression")
                && !server.getReceived("/trackers/imp-notice-" + PID).isEmpty());
        activity.findViewById(R.id.nox_dsp_close_img).performClick();
        assertTrue(activity.isFinishing());
        // Only these two events, in this order: impression before close.
        assertEquals("[impression, close]", listener.events.toString());
    }
}
