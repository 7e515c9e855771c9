package com.talvirio.sdk.ads.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.bidding.event.BidEvent;
import com.talvirio.sdk.ads.c.CacheManager;
import com.talvirio.sdk.ads.dsp.DspInterstitialShowActivity;
import com.talvirio.sdk.utils.MmkvStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import testing.SdkHost;

/** The host's and the WebView's part shared by the DSP bidding tests. */
final class DspTesting {

    private DspTesting() {
    }

    /** Remote config of a placement on the Telnono branch with DSP bidding switched on. */
    static void enableBidding(String pid) {
        SdkHost.telnonoBranch(pid);
        FirebaseRemoteConfig.setValue("nox_pb_" + pid, "true");
    }

    /**
     * Whether the two preloads of the placement's HTML creative are in its cache folder and
     * complete: a file shows up when its download starts, and the WebView client serves it only
     * once its size is recorded, at the end of the download.
     */
    static boolean preloaded(String pid) {
        Context app = RuntimeEnvironment.getApplication();
        File[] files = new File(CacheManager.getInstance(app).getRootPath() + "Telnono/cache/dsp_" + pid).listFiles();
        if (files == null || files.length != 2) {
            return false;
        }
        for (File file : files) {
            if (file.length() != MmkvStore.getInstance(app).getLong("dsp_file_size_sp", file.getName(), -1L)) {
                return false;
            }
        }
        return true;
    }

    /** Inits, caches the placement's ad, waits for the winning bid, and shows it: the DSP activity's intent. */
    static Intent showTheBid(String pid, SdkHost.Recorder listener) {
        SdkHost.initSdk("app-id", "app-secret");
        assertEquals("startSuccess", SdkHost.fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch));
        SdkHost.await("the bidding source's ad", () -> BiddingNoxAdSource.getInstance().getAvailableAd(pid, -1) != null);
        SdkHost.await("the DSP bid", () -> DspBidManager.getInstance().hasBid(pid));
        SdkHost.await("its preloads", () -> preloaded(pid));
        assertTrue(Telnono.getInstance().hasAvailableAdSource(pid));

        Telnono.getInstance().showInterstitialAd(pid, listener);
        BidEvent result = BiddingManager.getInstance().getBidResult(pid);
        assertEquals("TelnonoDsp", result.getSourceName());
        assertEquals(1.0f, result.getWaterfallPrice(), 0);
        assertEquals(3.0f, result.getDspPrice(), 0);
        assertFalse("the shown bid is consumed", DspBidManager.getInstance().hasBid(pid));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DspInterstitialShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pid, intent.getStringExtra("placementId"));
        return intent;
    }
}
