package com.talvirio.sdk.ads.bidding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebResourceResponse;

import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.c.CacheManager;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.export.listener.OnBannerShowListener;

import org.junit.After;
import org.junit.Before;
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
 * An HTML banner bid at 3.0 beats the cached AdMob banner (cpm 1.0): the NoxBannerView shows the
 * creative in a DspHtmlWebView whose client serves the preloads from the cache folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DspBannerTest {

    private static final String PID = "pid_dsp_banner";

    private SspServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.startSsp();
        DspTesting.enableBidding(PID);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bidRendersTheHtmlCreativeInTheBannerView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = SdkHost.initSdk("app-id", "app-secret");
        SdkHost.CacheListener fetch = new SdkHost.CacheListener();
        TelnonoAdFetcher.build().bannerSize(320, 50).startBannerFetch(PID, fetch);
        File cacheDir = new File(CacheManager.getInstance(app).getRootPath() + "Telnono/cache/dsp_" + PID);
        SdkHost.await("mediation ad, DSP bid and its preloads", () -> fetch.events.contains("startSuccess")
                && DspBidManager.getInstance().hasBid(PID) && cacheDir.list() != null && cacheDir.list().length == 2);

        List<String> events = new CopyOnWriteArrayList<>();
        NoxBannerView banner = new NoxBannerView(activity);
        activity.setContentView(banner);
        banner.show(PID, new OnBannerShowListener() {
            @Override
            public void onBannerImpression() {
                events.add("impression");
            }

            @Override
            public void onBannerClick() {
                events.add("click");
            }

            @Override
            public void onBannerError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }
        });
        DspHtmlWebView webView = (DspHtmlWebView) banner.getChildAt(0);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src=\"" + server.baseUrl() + "/creatives/ad.png\">"));
        // The page's image is served from the preload cache folder.
        WebResourceResponse image = webView.getWebViewClient().shouldInterceptRequest(webView,
                DspTesting.get(server.baseUrl() + "/creatives/ad.png"));
        assertNotNull(image);
        assertArrayEquals(Files.readAllBytes(new File("stubs/ssp-data/creatives/ad.png").toPath()),
                image.getData().readAllBytes());

        webView.getWebChromeClient().onProgressChanged(webView, 100);
        SdkHost.await("impression and its postback", () -> events.contains("impression")
                && !server.getReceived("/trackers/imp-notice-" + PID).isEmpty());
        assertEquals("[impression]", events.toString());
    }
}
