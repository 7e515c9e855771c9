/*
 * Runs a DSP HTML bid for a banner placement from fetch to impression. The test waits until the
 * bid exists and both preload files are complete, shows it in a NoxBannerView, and inspects the
 * DspHtmlWebView placed at child 0. It checks three things. The loaded HTML must contain the image
 * tag. The client must answer the image URL with the bytes of the server's file. A full page
 * progress report must bring both the impression and the tracker hit on the server. Robolectric's
 * WebView runs no page, so the test calls the clients itself.
 */
package com.talvirio.sdk.ads.bidding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceResponse;

import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.web.DspHtmlWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import testing.SdkHost;

/**
 * An HTML banner bid at 3.0 beats the cached AdMob banner (cpm 1.0): the NoxBannerView shows the
 * creative in a DspHtmlWebView whose client serves the preloads from the cache folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DspBannerTest {

    private static final String PID = "pid_dsp_banner";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        DspTesting.enableBidding(PID);
    }

    @Test
    public void bidRendersTheHtmlCreativeInTheBannerView() throws Exception {
        Activity activity = SdkHost.initSdk("app-id", "app-secret");
        assertEquals("startSuccess", SdkHost.fetch(PID, TelnonoAdFetcher.build().bannerSize(320, 50)::startBannerFetch));
        SdkHost.await("the DSP bid", () -> DspBidManager.getInstance().hasBid(PID));
        // Without this wait the client might have no complete file to serve, since it serves a
        // preload only once its size is recorded.
        SdkHost.await("its preloads", () -> DspTesting.preloaded(PID));

        SdkHost.Recorder shown = new SdkHost.Recorder();
        NoxBannerView banner = new NoxBannerView(activity);
        activity.setContentView(banner);
        banner.show(PID, shown);
        // The cast fails if the view shows anything other than the DSP creative.
        DspHtmlWebView webView = (DspHtmlWebView) banner.getChildAt(0);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src=\"" + server.baseUrl() + "/creatives/ad.png\">"));
        // The page's image is served from the preload cache folder.
        WebResourceResponse image = webView.getWebViewClient().shouldInterceptRequest(webView,
                SdkHost.get(server.baseUrl() + "/creatives/ad.png"));
        assertNotNull(image);
        // The served bytes are compared byte for byte with the file in the server's data folder.
        assertArrayEquals(Files.readAllBytes(new File(SdkHost.SSP_DATA, "creatives/ad.png").toPath()),
                image.getData().readAllBytes());

        // A progress of 100 marks the page as loaded, and the impression depends on it.
        webView.getWebChromeClient().onProgressChanged(webView, 100);
        // Both conditions are polled together because the impression notice reaches the server
        // over the network.
        SdkHost.await("impression and its postback", () -> shown.has("impression")
                && !server.getReceived("/trackers/imp-notice-" + PID).isEmpty());
        assertEquals("[impression]", shown.toString());
    }
}
