/*
 * Exercises the two public view types an app shows cached ads in, using the AdMob adapter and an
 * SSP server run for each test. A 320x50 banner is shown in a NoxBannerView, which must hold the
 * network's AdView and report the show to the SSP. A native ad is refused by the plain template
 * view but fills an app-built layout inside CustomNoxNativeView. Callbacks are collected by
 * Recorders and awaited, since loads and impressions arrive asynchronously.
 */
package com.talvirio.sdk.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.MediaView;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ssp.SspServer;
import testing.SdkHost;

/**
 * The views an app puts its cached banners and natives in, with the AdMob adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    /**
     * The rule runs the SSP server around each test, and its recorded requests are read back to
     * check the show report.
     */
    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();
    private Activity activity;

    @Before
    public void setUp() {
        // Each test starts from a freshly inited SDK and gets the Activity that the views are
        // attached to.
        activity = SdkHost.initSdk("app-id", "app-secret");
    }

    @Test
    public void aBannerViewShowsTheNetworksViewAndReportsTheShow() {
        assertEquals("startSuccess",
                SdkHost.fetch("pid_banner", TelnonoAdFetcher.build().bannerSize(320, 50)::startBannerFetch));
        NoxBannerView banner = new NoxBannerView(activity);
        activity.setContentView(banner);

        SdkHost.Recorder shown = new SdkHost.Recorder();
        banner.show("pid_banner", shown);

        // The impression arrives later, so the test polls for the first recorded event before
        // checking it was the impression and nothing else.
        SdkHost.await("the impression", () -> !shown.events.isEmpty());
        assertEquals("[impression]", shown.toString());
        assertEquals(1, SdkHost.viewsIn(banner, AdView.class).size());
        // the show is reported to the SSP as mediation action 3002
        SdkHost.await("the show report", () -> server.getReceived(SspServer.ACTION_LOG_PATH).stream()
                .anyMatch(log -> "actionType=3002".equals(log.query) && log.body.contains("\"placementId\":\"pid_banner\"")));
    }

    @Test
    public void aNativeFillsTheAppsOwnLayoutButNoTemplate() {
        // Template type -1 asks for a native ad meant for the app's own layout rather than a drawn
        // template.
        assertEquals("startSuccess",
                SdkHost.fetch("pid_native", (pid, l) -> TelnonoAdFetcher.build().startNativeAdFetch(pid, -1, l)));

        // the AdMob adapter draws no template: a plain NoxNativeView gets "not support"
        SdkHost.Recorder template = new SdkHost.Recorder();
        new NoxNativeView(activity).show("pid_native", template);
        assertEquals("[error -1 not support]", template.toString());

        // After the refused template show, the test waits until the placement reports an available
        // source again before the custom view shows it.
        SdkHost.await("the refill", () -> Telnono.getInstance().hasAvailableAdSource("pid_native"));
        CustomNoxNativeView custom = new CustomNoxNativeView(activity);
        LinearLayout layout = new LinearLayout(activity);
        // add gives each child a generated id, and those ids tell the custom view which child is
        // the head, body and media view.
        TextView title = add(layout, new TextView(activity));
        TextView body = add(layout, new TextView(activity));
        NoxMediaView media = add(layout, new NoxMediaView(activity));
        custom.setNativeChildView(layout);
        custom.setHeadViewId(title.getId());
        custom.setAdBodyViewId(body.getId());
        custom.setAdMediaViewId(media.getId());
        activity.setContentView(custom);

        SdkHost.Recorder shown = new SdkHost.Recorder();
        custom.show("pid_native", shown);

        SdkHost.await("the impression", () -> !shown.events.isEmpty());
        assertEquals("[impression]", shown.toString());
        // The template view's recorder is unchanged, so the custom show sent it no further
        // callbacks.
        assertEquals("[error -1 not support]", template.toString());
        // The adapter writes texts built from the unit id into the mapped head and body views. It
        // puts exactly one AdMob MediaView inside the NoxMediaView.
        assertEquals("Ad ca-app-pub-0000000000000000/1000000002", title.getText().toString());
        assertEquals("Native ad served for ca-app-pub-0000000000000000/1000000002", body.getText().toString());
        assertEquals(1, SdkHost.viewsIn(media, MediaView.class).size());
    }

    /**
     * Assigns a fresh view id before adding, so the id can later be mapped on the custom native
     * view, and returns the child for use as a local.
     */
    private static <T extends View> T add(ViewGroup parent, T child) {
        child.setId(View.generateViewId());
        parent.addView(child);
        return child;
    }
}
