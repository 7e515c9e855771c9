package com.talvirio.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ssp.SspServer;
import testing.SdkHost;

/**
 * The views an app puts its cached banners and natives in, with the AdMob adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    private SspServer server;
    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkHost.startSsp();
        activity = SdkHost.initSdk("app-id", "app-secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBannerViewShowsTheNetworksViewAndReportsTheShow() {
        SdkHost.CacheListener fetch = new SdkHost.CacheListener();
        TelnonoAdFetcher.build().bannerSize(320, 50).startBannerFetch("pid_banner", fetch);
        assertEquals("startSuccess", fetch.await());
        NoxBannerView banner = new NoxBannerView(activity);
        activity.setContentView(banner);

        banner.show("pid_banner", new OnBannerShowListener() {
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

        SdkHost.await("the impression", () -> !events.isEmpty());
        assertEquals("[impression]", events.toString());
        assertEquals(1, count(banner, AdView.class));
        // the show is reported to the SSP as mediation action 3002
        SdkHost.await("the show report", () -> server.getReceived(SspServer.ACTION_LOG_PATH).stream()
                .anyMatch(log -> "actionType=3002".equals(log.query) && log.body.contains("\"placementId\":\"pid_banner\"")));
    }

    @Test
    public void aNativeFillsTheAppsOwnLayoutButNoTemplate() {
        SdkHost.CacheListener fetch = new SdkHost.CacheListener();
        TelnonoAdFetcher.build().startNativeAdFetch("pid_native", -1, fetch);
        assertEquals("startSuccess", fetch.await());

        // the AdMob adapter draws no template: a plain NoxNativeView gets "not support"
        new NoxNativeView(activity).show("pid_native", recorder("template"));
        assertEquals("[template error -1 not support]", events.toString());

        SdkHost.await("the refill", () -> Telnono.getInstance().hasAvailableAdSource("pid_native"));
        CustomNoxNativeView custom = new CustomNoxNativeView(activity);
        LinearLayout layout = new LinearLayout(activity);
        TextView title = add(layout, new TextView(activity));
        TextView body = add(layout, new TextView(activity));
        NoxMediaView media = add(layout, new NoxMediaView(activity));
        custom.setNativeChildView(layout);
        custom.setHeadViewId(title.getId());
        custom.setAdBodyViewId(body.getId());
        custom.setAdMediaViewId(media.getId());
        activity.setContentView(custom);

        custom.show("pid_native", recorder("custom"));

        SdkHost.await("the impression", () -> events.size() > 1);
        assertEquals("[template error -1 not support, custom impression]", events.toString());
        assertEquals("Ad ca-app-pub-0000000000000000/1000000002", title.getText().toString());
        assertEquals("Native ad served for ca-app-pub-0000000000000000/1000000002", body.getText().toString());
        assertEquals(1, count(media, MediaView.class));
    }

    private OnNativeShowListener recorder(String view) {
        return new OnNativeShowListener() {
            @Override
            public void onTemplateImpression() {
                events.add(view + " impression");
            }

            @Override
            public void onTemplateClick() {
                events.add(view + " click");
            }

            @Override
            public void onTemplateError(int code, String msg) {
                events.add(view + " error " + code + " " + msg);
            }
        };
    }

    private static <T extends View> T add(ViewGroup parent, T child) {
        child.setId(View.generateViewId());
        parent.addView(child);
        return child;
    }

    private static int count(View view, Class<?> type) {
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                n += count(group.getChildAt(i), type);
            }
        }
        return n;
    }
}
