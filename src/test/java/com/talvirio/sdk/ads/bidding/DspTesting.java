package com.talvirio.sdk.ads.bidding;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's and the WebView's part shared by the DSP bidding tests. */
final class DspTesting {

    private DspTesting() {
    }

    /** Remote config of a placement on the Telnono branch with DSP bidding switched on. */
    static void enableBidding(String pid) {
        FirebaseRemoteConfig.setValue("source_" + pid, "Telnono");
        FirebaseRemoteConfig.setValue("app_id_" + pid, "app-id");
        FirebaseRemoteConfig.setValue("adunit_id_" + pid, pid);
        FirebaseRemoteConfig.setValue("nox_pb_" + pid, "true");
    }

    /** A GET of url as the WebView asks its client for it. */
    static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    static final class RecordingInterstitialListener implements OnInterstitialShowListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onInterstitialImpression() {
            events.add("impression");
        }

        @Override
        public void onInterstitialClick() {
            events.add("click");
        }

        @Override
        public void onInterstitialClose() {
            events.add("close");
        }

        @Override
        public void onInterstitialError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }
    }
}
