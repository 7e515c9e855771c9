package com.talvirio.sdk.ads.offline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvirio.sdk.ads.web.database.OfflineAdDataManager;
import com.talvirio.sdk.ads.web.database.OfflineAdEntry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import testing.SdkHost;

/** The host's and the device's part shared by the offline tests. */
final class OfflineTesting {

    private OfflineTesting() {
    }

    /** Remote config of a placement on the Telnono branch with offline ads switched on. */
    static void enableOffline(String pid) {
        SdkHost.telnonoBranch(pid);
        FirebaseRemoteConfig.setValue("offline_enable_" + pid, "true");
    }

    /** Waits until the offline-ads table holds the placement's ad with its resources cached. */
    static OfflineAdEntry awaitStoredAd(String pid) {
        // A one-element array, because the lambda cannot assign a local variable.
        OfflineAdEntry[] entry = new OfflineAdEntry[1];
        SdkHost.await("offline ad of " + pid + " stored", () -> {
            entry[0] = OfflineAdDataManager.getInstance().findByPlacementId(pid);
            // A sourceCached value of 1 means the ad's resources are downloaded; the row alone is
            // not enough.
            return entry[0] != null && pid.equals(entry[0].getPid()) && entry[0].getSourceCached() == 1;
        });
        return entry[0];
    }

    /** Takes the network down or brings it back, and tells the receivers as the system does. */
    static void setConnected(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, Wi-Fi type, subtype 0, available, and state, all
        // matching the connected flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Setting the network info alone tells no one; the broadcast is what the connection
        // receivers listen for.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receivers on the main looper before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An AssertionError fails the test directly and keeps the checked exception out of
            // callers' lambdas.
            throw new AssertionError(e);
        }
    }
}
