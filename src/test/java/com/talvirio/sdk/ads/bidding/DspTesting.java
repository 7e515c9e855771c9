package com.talvirio.sdk.ads.bidding;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.ads.c.CacheManager;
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
        // listFiles returns null until the folder exists, which counts as not preloaded.
        File[] files = new File(CacheManager.getInstance(app).getRootPath() + "Telnono/cache/dsp_" + pid).listFiles();
        // Exactly two files are expected, one per preload of this creative.
        if (files == null || files.length != 2) {
            return false;
        }
        for (File file : files) {
            // The default of -1 never equals a file length, so a file with no recorded size counts
            // as incomplete.
            if (file.length() != MmkvStore.getInstance(app).getLong("dsp_file_size_sp", file.getName(), -1L)) {
                return false;
            }
        }
        return true;
    }
}
