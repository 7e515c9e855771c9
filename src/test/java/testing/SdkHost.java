package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ssp.SspServer;

/**
 * The host app's part shared by the tests and the example: the SSP stand-in, an Activity with the
 * SDK initialised on the main looper, and waiting for callbacks that come back on the main looper.
 */
public final class SdkHost {

    private SdkHost() {
    }

    /** Starts the SSP stand-in on the data folder of -Dssp.data (default stubs/ssp-data) and points the SDK at it. */
    public static SspServer startSsp() throws IOException {
        SspServer server = new SspServer(new File(System.getProperty("ssp.data", "stubs/ssp-data"))).start();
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
}
