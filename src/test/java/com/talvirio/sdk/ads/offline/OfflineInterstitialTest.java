/*
 * Covers the offline interstitial end to end, from fetch and storage through an offline show to a
 * click and close. The stored entry's creative is read back and then compared to what the show
 * intent carries and what the WebView loads. Page events are driven by hand through the shadow
 * WebView's client. The click must raise TipDialog, whose positive button turns Wi-Fi back on.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.web.database.OfflineAdEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.SdkHost;

/**
 * An interstitial placement gets an offline HTML ad cached and stored; with the network down it is
 * still available and shown by OfflineInterstitialShowActivity, and a click offline asks to connect.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineInterstitialTest {

    private static final String PID = "pid_offline";

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    @Before
    public void setUp() {
        OfflineTesting.enableOffline(PID);
    }

    @Test
    public void cachedAdShowsOfflineAndAClickOfflineShowsTheTipDialogWhoseConnectTurnsWifiOn() {
        SdkHost.initSdk("app-id", "app-secret");
        TelnonoAdFetcher.build().startInterstitialAdFetch(PID, null);
        OfflineAdEntry entry = OfflineTesting.awaitStoredAd(PID);
        // The entry type is 1, and its cached source paths are a comma-separated list of two,
        // matching the creative's two preloads.
        assertEquals(1, entry.getDataType());
        assertEquals(2, entry.getSourceCachedPaths().split(",").length);
        String creative = OfflineTesting.read(entry.getAdDataCachedPath());
        // The creative is passed as the message so a failure shows its text.
        assertTrue(creative, creative.contains(server.baseUrl() + "/creatives/ad.js"));

        OfflineTesting.setConnected(false);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the dialog's connect button can be seen turning it on.
        wifi.setWifiEnabled(false);
        assertTrue(Telnono.getInstance().hasAvailableAdSource(PID));
        SdkHost.Recorder listener = new SdkHost.Recorder();
        Telnono.getInstance().showInterstitialAd(PID, listener);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(OfflineInterstitialShowActivity.class.getName(), intent.getComponent().getClassName());
        // The show hands over the stored creative unchanged, and the WebView loads that exact
        // data.
        assertEquals(creative, intent.getStringExtra("ad_html"));
        Activity activity = Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.nox_offline_webview);
        assertEquals(creative, shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // the page finishes loading, then the user taps its link (Robolectric's WebView runs no page)
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        // Following the page's link while offline must report the click after the impression and
        // open the tip dialog instead of the landing page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "/trackers/offline-landing");
        assertEquals("[impression, click]", listener.events.toString());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog);
        assertTrue(tip.isShowing());
        TextView message = tip.findViewById(R.id.dialog_content_view);
        assertEquals("Not able to handle. Please check your Internet connection.", message.getText().toString());
        tip.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue("Connect Internet turns Wi-Fi on", wifi.isWifiEnabled());

        // Close is appended after the click, so each callback is heard exactly once.
        activity.findViewById(R.id.nox_offline_close_img).performClick();
        assertEquals("[impression, click, close]", listener.events.toString());
    }
}
