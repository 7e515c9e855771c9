/*
 * Reads connectivity from ConnectivityManager's active network. It can also register a receiver
 * that reports the state after each connectivity broadcast as 1 or 0.
 */
package com.talvirio.sdk.net.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state of the device.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        // A null context counts as not connected instead of throwing.
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, for example in airplane mode, info is null and the result is
            // false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            // without ACCESS_NETWORK_STATE the state can't be read
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Runs the same check as isNetworkConnected, which does not test whether a server can
        // actually be reached.
        return isNetworkConnected(context);
    }

    /**
     * Calls the listener with 1 (connected) or 0 (not connected) on every connectivity change, on
     * the main thread.
     */
    public static void registerConnectionListener(Context context, final ConnectionListener listener) {
        if (context == null || listener == null) {
            return;
        }
        // The receiver is registered on the application context, so it is not tied to an
        // Activity's lifetime.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The current state is read again on each broadcast instead of being taken from
                // the intent's extras.
                listener.onConnectionChanged(isNetworkConnected(appContext) ? 1 : 0);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
