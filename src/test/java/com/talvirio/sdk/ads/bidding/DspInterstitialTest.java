package com.talvirio.sdk.ads.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.dsp.DspInterstitialShowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        SdkHost.Recorder listener = new SdkHost.Recorder();
        Intent intent = DspTesting.showTheBid(PID, listener);
        // The creative passed to the activity still carries its preLoad meta tag.
        assertTrue(intent.getStringExtra("ad_html").contains("<meta name=\"preLoad\""));

        Activity activity = Robolectric.buildActivity(DspInterstitialShowActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.nox_sdp_webview);
        WebViewClient client = webView.getWebViewClient();
        // The page's script is served from the preload cache, not from the network.
        WebResourceResponse script = client.shouldInterceptRequest(webView,
                SdkHost.get(server.baseUrl() + "/creatives/ad.js"));
        // A null answer from shouldInterceptRequest would let the WebView fetch the script itself.
        assertNotNull(script);
        assertEquals("document.body.setAttribute('data-ad', 'loaded');",
                new String(script.getData().readAllBytes(), StandardCharsets.UTF_8).trim());

        // Robolectric's WebView runs no page, so the page's finish is called by hand; await idles
        // the main looper and polls until both the impression callback and the tracker postback
        // hold, failing after 10 s.
        client.onPageFinished(webView, "about:blank");
        SdkHost.await("impression and its postback", () -> listener.events.contains("impression")
                && !server.getReceived("/trackers/imp-notice-" + PID).isEmpty());
        // The close tap must finish the activity, and the events must be exactly impression then
        // close, with no click or duplicate.
        activity.findViewById(R.id.nox_dsp_close_img).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("[impression, close]", listener.events.toString());
    }
}
