/*
 * Gathers device facts for requests. getDeviceEntity packs the screen size, OS, model, brand,
 * language, connection type and a cached advertising id into one entity; other helpers give a
 * random id, the Wi-Fi MAC and the installer package. Only getGoogleAdvertisingID fills the
 * advertising id, so device entities carry an empty id until that call has once succeeded. Read
 * failures return fixed fallbacks instead of throwing.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.talvirio.sdk.SdkConstants;
import com.talvirio.sdk.entity.SDKDeviceEntity;
import com.talvirio.sdk.net.util.ScreenUtils;
import com.talvirio.sdk.net.util.ThreadPool;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device sent with SSP requests.
 */
public class DeviceUtils {
    /**
     * Returned whenever the address cannot be read or comes back empty.
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";
    /** The last advertising id read by getGoogleAdvertisingID. */
    private static volatile String gaid = "";

    public static String generateUniqueId() {
        // A random UUID with its hyphens removed: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * "wifi", "mobile", "other" or "none".
     */
    public static String getConnectionTypeString(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service, no active network, or a network that is not connected all give
            // "none", as does any exception such as a missing permission.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any network type other than Wi-Fi or mobile, such as Ethernet, gives "other".
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    return "other";
            }
        } catch (Exception e) {
            return "none";
        }
    }

    public static SDKDeviceEntity getDeviceEntity(Context context) {
        SDKDeviceEntity entity = new SDKDeviceEntity();
        // Read as a two-element array, width first and height second.
        int[] size = ScreenUtils.getScreenSize(context);
        entity.setW(size[0]);
        entity.setH(size[1]);
        entity.setOs("android");
        entity.setOsVersion(Build.VERSION.RELEASE);
        entity.setModel(Build.MODEL);
        entity.setBrand(Build.BRAND);
        entity.setLanguage(Locale.getDefault().getLanguage());
        // Uses the cached value, so this never blocks; it is empty until an advertising id has
        // been read.
        entity.setGaid(gaid);
        entity.setConnectionType(getConnectionTypeString(context));
        return entity;
    }

    /**
     * Blocking read of the Google advertising id through Play services, when they are present;
     * "" otherwise. Call it off the main thread.
     */
    public static String getGoogleAdvertisingID(Context context) {
        try {
            // Looked up by reflection, so this class runs without Play services; any failure,
            // including a missing class or an exception from the call, is swallowed.
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info == null ? null : info.getClass().getMethod("getId").invoke(info);
            // A null id keeps the previous cached value, so one earlier success goes on being
            // returned.
            if (id != null) {
                gaid = id.toString();
            }
        } catch (Throwable e) {
            // no Play services
        }
        return gaid;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // A null or empty address falls back to DEFAULT_MAC.
            return TextUtils.isEmpty(mac) ? DEFAULT_MAC : mac;
        } catch (Exception e) {
            return DEFAULT_MAC;
        }
    }

    /**
     * Stores the package that installed the app (the install channel) in the background.
     */
    public static void saveInstallReferrer(final Context context) {
        // Runs on the shared cached pool, so the caller returns at once and any failure stays
        // silent.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager pm = context.getPackageManager();
                    String installer;
                    // From API 30 the initiating package comes from getInstallSourceInfo; older
                    // versions use getInstallerPackageName.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        installer = pm.getInstallSourceInfo(context.getPackageName()).getInitiatingPackageName();
                    } else {
                        installer = pm.getInstallerPackageName(context.getPackageName());
                    }
                    // An empty installer, as for a sideloaded app, leaves any stored channel
                    // unchanged.
                    if (!TextUtils.isEmpty(installer)) {
                        SpUtils.putString2(context, SdkConstants.KEY_INSTALL_CHANNEL, installer);
                    }
                } catch (Exception e) {
                    // unknown installer
                }
            }
        });
    }
}
