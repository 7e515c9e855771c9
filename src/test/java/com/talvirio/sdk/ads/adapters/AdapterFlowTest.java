package com.talvirio.sdk.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirio.sdk.SdkConstants;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxAdIconView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import testing.SdkHost;

/**
 * An app's part for one network's adapter: the SDK inited from an Activity (test mode off), the
 * placements of stubs/ssp-data/config/pid_&lt;network&gt;_&lt;type&gt;.json fetched through
 * TelnonoAdFetcher, checked with hasAvailableAdSource and shown through the public calls.
 * Each callback is recorded as a short event string.
 */
public abstract class AdapterFlowTest {

    @Rule
    public final SdkHost.Ssp server = new SdkHost.Ssp();

    protected final SdkHost.Recorder recorder = new SdkHost.Recorder();
    /**
     * This is the recorder's own list, so subclasses read the callbacks directly.
     */
    protected final List<String> events = recorder.events;
    protected Activity activity;

    @Before
    public void startSdk() {
        // The sandbox keeps singletons between the tests of a class: each test gets new adapters,
        // so that one test's ad (an adapter may hold one interstitial at a time) cannot refuse the next's load.
        AdUnitManager.instance = null;
        // The init comes after the reset, so the SDK builds its adapters afresh.
        activity = SdkHost.initSdk("app-id", "app-secret");
    }

    /** Fetches an interstitial and shows it once it is available; waits for the close or an error. */
    protected void fetchAndShowInterstitial(String pid) {
        fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch);
        // The fetch has already asserted availability, so the show has an ad to take.
        Telnono.getInstance().showInterstitialAd(pid, recorder);
        // awaitEnd also returns on an error, so a failed show does not hang the test.
        recorder.awaitEnd("close");
    }

    /** Fetches a rewarded video and shows it; waits for the close or an error. */
    protected void fetchAndShowRewarded(String pid) {
        fetch(pid, TelnonoAdFetcher.build()::startRewardedVideoAdFetch);
        Telnono.getInstance().showRewardedVideoAd(pid, recorder);
        recorder.awaitEnd("close");
    }

    /** Fetches a banner of the given size and shows it in a NoxBannerView on the Activity; waits for the impression. */
    protected NoxBannerView fetchAndShowBanner(String pid, int width, int height) {
        fetch(pid, TelnonoAdFetcher.build().bannerSize(width, height)::startBannerFetch);
        NoxBannerView bannerView = new NoxBannerView(activity);
        // The view is attached before the show, as a host app would do.
        activity.setContentView(bannerView);
        bannerView.show(pid, recorder);
        recorder.awaitEnd("impression");
        return bannerView;
    }

    /**
     * Fetches a native ad for a custom view (template type -1) and shows it in a
     * CustomNoxNativeView with the host's own layout; waits for the impression.
     */
    protected CustomNoxNativeView fetchAndShowNative(String pid) {
        fetch(pid, (id, l) -> TelnonoAdFetcher.build().startNativeAdFetch(id, -1, l));
        LinearLayout layout = new LinearLayout(activity);
        // Ids 1 to 5 tie each child to the setter with the same number below.
        layout.addView(withId(new TextView(activity), 1));
        layout.addView(withId(new TextView(activity), 2));
        layout.addView(withId(new TextView(activity), 3));
        layout.addView(withId(new NoxAdIconView(activity), 4));
        layout.addView(withId(new NoxMediaView(activity), 5));
        CustomNoxNativeView nativeView = new CustomNoxNativeView(activity);
        nativeView.setNativeChildView(layout);
        nativeView.setHeadViewId(1);
        nativeView.setAdBodyViewId(2);
        nativeView.setCallToActionId(3);
        nativeView.setAdIconViewId(4);
        nativeView.setAdMediaViewId(5);
        // The native view is attached before the show.
        activity.setContentView(nativeView);
        nativeView.show(pid, recorder);
        recorder.awaitEnd("impression");
        return nativeView;
    }

    /** Asserts that the view holds, at any depth, a view of the network's type. */
    protected static void assertHolds(ViewGroup group, Class<? extends View> type) {
        assertFalse(group + " holds no " + type.getName(), SdkHost.viewsIn(group, type).isEmpty());
    }

    /** The head text the network's filler put in the host's layout. */
    protected static String headline(CustomNoxNativeView nativeView) {
        return ((TextView) nativeView.getHeadView()).getText().toString();
    }

    /**
     * Fetches an interstitial placement whose unit fails to load: the adapter reports the network's
     * error (as the SDK's debug log tells it, "code:…,message:…"), the fetch ends in startFailed
     * and nothing is available.
     */
    protected void assertFetchFails(String pid, String adapterError) {
        // Debug logging for the SDK tag is needed, or the adapter's failure line never reaches
        // ShadowLog.
        ShadowLog.setLoggable(SdkConstants.TAG, Log.DEBUG);
        String result = SdkHost.fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch);
        // A failed load ends the fetch in startFailed with code -1.
        assertEquals("startFailed -1 no fill", result);
        assertFalse(Telnono.getInstance().hasAvailableAdSource(pid));
        List<String> failures = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SdkConstants.TAG)) {
            // the adapter layer's line (the mediation's own line about the same failure names no sourceId)
            int at = item.msg.indexOf(",interstitial load failed,");
            if (at >= 0 && item.msg.contains(",sourceId:")) {
                // Only the text after the marker is kept, the network's "code:…,message:…" part.
                failures.add(item.msg.substring(at + ",interstitial load failed,".length()));
            }
        }
        // Exactly one adapter failure line is expected, so the unit was asked only once.
        assertEquals(Collections.singletonList(adapterError), failures);
    }

    /** Starts a fetch and waits until the ad is available. */
    private static void fetch(String pid, BiConsumer<String, OnAdCacheStartListener> start) {
        assertEquals("startSuccess", SdkHost.fetch(pid, start));
        // Availability is checked right after startSuccess, so callers may show at once.
        assertTrue(Telnono.getInstance().hasAvailableAdSource(pid));
    }

    /**
     * Fixed ids, unlike generated ones, let the setters name children by number.
     */
    private static <V extends View> V withId(V view, int id) {
        view.setId(id);
        return view;
    }
}
