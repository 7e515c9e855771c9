package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.export.listener.AppOpenAdCallback;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import ssp.SspServer;

/**
 * The host app's part shared by the tests and the example: the SSP stand-in, an Activity with the
 * SDK initialised on the main looper, fetches, show listeners that record what they hear, and
 * waiting for callbacks that come back on the main looper.
 */
public final class SdkHost {

    /** The SSP stand-in's data folder: -Dssp.data, default stubs/ssp-data. */
    public static final File SSP_DATA = new File(System.getProperty("ssp.data", "stubs/ssp-data"));

    private SdkHost() {
    }

    /** Starts the SSP stand-in on {@link #SSP_DATA} and points the SDK at it. */
    public static SspServer startSsp() throws IOException {
        SspServer server = new SspServer(SSP_DATA).start();
        server.pointRemoteSettings();
        return server;
    }

    /** Builds a resumed Activity and calls Telnono.init from it on the main looper. */
    public static Activity initSdk(String appId, String secret) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Telnono.getInstance().init(activity, appId, secret);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Remote config that puts a placement on the Telnono branch, where its own switches are read. */
    public static void telnonoBranch(String pid) {
        FirebaseRemoteConfig.setValue("source_" + pid, "Telnono");
        FirebaseRemoteConfig.setValue("app_id_" + pid, "app-id");
        FirebaseRemoteConfig.setValue("adunit_id_" + pid, pid);
    }

    /**
     * Starts a fetch, e.g. {@code fetch(pid, TelnonoAdFetcher.build()::startInterstitialAdFetch)},
     * and returns its first answer: "startSuccess" or "startFailed code msg".
     */
    public static String fetch(String pid, BiConsumer<String, OnAdCacheStartListener> start) {
        CacheListener listener = new CacheListener();
        start.accept(pid, listener);
        return listener.await();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The page's script calls wv.closeActivity() on a thread of its own, and the system then destroys
     * the finishing activity on the main thread: the listener must hear close once, on the main thread.
     */
    public static void closeFromPageScript(ActivityController<? extends Activity> controller, Runnable closeActivity,
                                           Recorder listener) throws InterruptedException {
        Thread page = new Thread(closeActivity, "page script");
        page.start();
        page.join();
        assertTrue(controller.get().isFinishing());
        assertFalse("close is reported on the main thread, not the page's", listener.has("close"));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.count("close"));
    }

    /** The views of the type inside group, at any depth, in layout order. */
    public static <T> List<T> viewsIn(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof ViewGroup) {
                found.addAll(viewsIn((ViewGroup) child, type));
            }
        }
        return found;
    }

    /** A GET of url as the WebView asks its client for it. */
    public static WebResourceRequest get(String url) {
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

    /** Sets a static field: the SDK's singletons outlive a test in Robolectric's sandbox. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * The SSP stand-in around each test, pointed at by the SDK, with what it received:
     * {@code @Rule public final SdkHost.Ssp server = new SdkHost.Ssp();}
     */
    public static final class Ssp extends ExternalResource {
        private SspServer server;

        @Override
        protected void before() throws IOException {
            server = startSsp();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public String baseUrl() {
            return server.baseUrl();
        }

        public List<SspServer.Received> getReceived() {
            return server.getReceived();
        }

        public List<SspServer.Received> getReceived(String path) {
            return server.getReceived(path);
        }
    }

    /** A fetch's start listener that keeps what it heard: "startSuccess" or "startFailed code msg". */
    public static final class CacheListener implements OnAdCacheStartListener {
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void startSuccess() {
            events.add("startSuccess");
        }

        @Override
        public void startFailed(int code, String msg) {
            events.add("startFailed " + code + " " + msg);
        }

        /** Waits for the first answer and returns it. */
        public String await() {
            SdkHost.await("the fetch's answer", () -> !events.isEmpty());
            return events.get(0);
        }
    }

    /**
     * A show listener of every ad type, and an app-open callback, that keeps what it hears as short
     * strings: "impression", "click", "close", "start", "playing", "finish", "rewarded &lt;item&gt;",
     * "reward" (audio), "loaded", "willShow", "closed" (app-open), "error &lt;code&gt; &lt;msg&gt;".
     */
    public static final class Recorder implements OnInterstitialShowListener, OnRewardedVideoShowListener,
            OnBannerShowListener, OnNativeShowListener, OnAudioShowListener, AppOpenAdCallback {
        public final List<String> events = new CopyOnWriteArrayList<>();

        /** How many events are the given one or start with it and a space ("error" counts "error 3 no fill"). */
        public int count(String event) {
            int n = 0;
            for (String e : events) {
                if (e.equals(event) || e.startsWith(event + " ")) {
                    n++;
                }
            }
            return n;
        }

        public boolean has(String event) {
            return count(event) > 0;
        }

        /** Waits until the event or an error is heard. */
        public void awaitEnd(String event) {
            SdkHost.await(event + " " + events, () -> has(event) || has("error"));
        }

        @Override
        public String toString() {
            return events.toString();
        }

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

        @Override
        public void onRewardedVideoStart() {
            events.add("start");
        }

        @Override
        public void onRewardedVideoPlaying() {
            events.add("playing");
        }

        @Override
        public void onRewardedVideoFinish() {
            events.add("finish");
        }

        @Override
        public void onRewardedVideoClick() {
            events.add("click");
        }

        @Override
        public void onRewardedVideoClose() {
            events.add("close");
        }

        @Override
        public void onRewardedVideoError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }

        @Override
        public void onRewardedVideoRewarded(String rewardItem) {
            events.add("rewarded " + rewardItem);
        }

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

        @Override
        public void onTemplateImpression() {
            events.add("impression");
        }

        @Override
        public void onTemplateClick() {
            events.add("click");
        }

        @Override
        public void onTemplateError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }

        @Override
        public void onAudioImpression() {
            events.add("impression");
        }

        @Override
        public void onAudioClick() {
            events.add("click");
        }

        @Override
        public void onAudioError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }

        @Override
        public void onAudioClose() {
            events.add("close");
        }

        @Override
        public void onAudioReward() {
            events.add("reward");
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdShowError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }

        @Override
        public void onAdWillShow() {
            events.add("willShow");
        }

        @Override
        public void onAdImpression() {
            events.add("impression");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    }
}
