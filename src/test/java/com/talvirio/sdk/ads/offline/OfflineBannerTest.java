/*
 * Fetches a banner placement with offline ads enabled and waits until the offline table holds its
 * entry with resources cached. It then takes the network down and shows the ad. The view must hold
 * one DspHtmlWebView, loaded with the cached creative and sized to 320 dp. The page's script must
 * be answered from the offline preload. After the page reports full progress, the impression must
 * reach the listener and be counted once in the offline table.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceResponse;

import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.ads.web.database.OfflineAdDataManager;
import com.talvirio.sdk.ads.web.database.OfflineAdEntry;
import com.talvirio.sdk.net.util.DensityUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import testing.SdkHost;

/**
 * A banner placement with an offline ad renders it in the NoxBannerView while the network is down,
 * with the creatives from the offline preload.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineBannerTest {

    private static final String PID = "pid_offline_banner";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        OfflineTesting.enableOffline(PID);
    }

    @Test
    public void offlineBannerRendersInTheBannerView() throws Exception {
        Activity activity = SdkHost.initSdk("app-id", "app-secret");
        TelnonoAdFetcher.build().bannerSize(320, 50).startBannerFetch(PID, null);
        // The stored entry keeps the requested width, and 320 matches the bannerSize of the fetch.
        OfflineAdEntry entry = OfflineTesting.awaitStoredAd(PID);
        assertEquals(320, entry.getRequestAdWidth());
        // The creative is read from its cached file now so it can be compared with what the
        // WebView loads.
        String creative = OfflineTesting.read(entry.getAdDataCachedPath());

        // The network goes down before show, so the show runs with no connection.
        OfflineTesting.setConnected(false);
        SdkHost.Recorder shown = new SdkHost.Recorder();
        NoxBannerView banner = new NoxBannerView(activity);
        banner.show(PID, shown);

        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof DspHtmlWebView);
        DspHtmlWebView webView = (DspHtmlWebView) banner.getChildAt(0);
        assertEquals(creative, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // The width is the requested 320 dp converted to pixels for the activity's density.
        assertEquals((int) DensityUtils.dp2px(activity, 320), webView.getLayoutParams().width);
        // the page's script comes from the offline preload, not from the network that is down
        WebResourceResponse script = webView.getWebViewClient().shouldInterceptRequest(webView,
                SdkHost.get(server.baseUrl() + "/creatives/ad.js"));
        assertArrayEquals(Files.readAllBytes(new File(SdkHost.SSP_DATA, "creatives/ad.js").toPath()),
                script.getData().readAllBytes());

        // the page reports it has loaded (Robolectric's WebView runs no page)
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // The listener already has impression right after the progress call, but the stored
        // counter is updated later, so it is polled.
        assertEquals("[impression]", shown.toString());
        SdkHost.await("impression counted offline",
                () -> OfflineAdDataManager.getInstance().findByPlacementId(PID).getImpCallbackTimes() == 1);
    }
}
