package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.ads.web.database.OfflineAdDataManager;
import com.talvirio.sdk.ads.web.database.OfflineAdEntry;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.net.util.DensityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ssp.SspServer;
import testing.SdkHost;

/** A banner placement with an offline ad renders it in the NoxBannerView while the network is down. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBannerTest {

    private static final String PID = "pid_offline_banner";

    private SspServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.startSsp();
        OfflineTesting.enableOffline(PID);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void offlineBannerRendersInTheBannerView() {
        Activity activity = SdkHost.initSdk("app-id", "app-secret");
        TelnonoAdFetcher.build().bannerSize(320, 50).startBannerFetch(PID, null);
        OfflineAdEntry entry = OfflineTesting.awaitStoredAd(PID);
        assertEquals(320, entry.getRequestAdWidth());
        String creative = OfflineTesting.read(entry.getAdDataCachedPath());

        OfflineTesting.setConnected(false);
        List<String> events = new CopyOnWriteArrayList<>();
        NoxBannerView banner = new NoxBannerView(activity);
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

        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof DspHtmlWebView);
        DspHtmlWebView webView = (DspHtmlWebView) banner.getChildAt(0);
        assertEquals(creative, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals((int) DensityUtils.dp2px(activity, 320), webView.getLayoutParams().width);

        // the page reports it has loaded (Robolectric's WebView runs no page)
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals("[impression]", events.toString());
        SdkHost.await("impression counted offline",
                () -> OfflineAdDataManager.getInstance().findByPlacementId(PID).getImpCallbackTimes() == 1);
    }
}
