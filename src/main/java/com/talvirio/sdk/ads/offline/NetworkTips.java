/*
 * Shows a dialog that says the connection is missing, and on "Connect Internet" tries to bring a
 * network up or sends the user to a system settings screen. showNetworkTips builds the dialog
 * through TipDialog's builder. It reports the button choice to the caller's callback first and
 * then calls tryEnableNetwork. tryEnableNetwork chooses between turning Wi-Fi on, a reflective
 * mobile-data switch, the roaming settings screen and the general settings screen, and a failed
 * switch or a missing screen leads on to a broader settings screen. The helpers print exceptions
 * instead of throwing them.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public class NetworkTips {

    /**
     * Tells the caller which button was pressed; each method runs after the dialog has been
     * dismissed.
     */
    public interface NetworkTipsCallback {
        void onContinueClick();
        void onConnectClick();
    }

    /**
     * The connect path calls the callback before tryEnableNetwork, so the caller can record its
     * pending state before a settings screen takes the foreground.
     */
    public static void showNetworkTips(Context context, final NetworkTipsCallback callback) {
        final TipDialog.TipDialogBuilder dialog = new TipDialog.TipDialogBuilder(context);
        dialog.message("Not able to handle. Please check your Internet connection.");
        dialog.positiveButton("Connect Internet", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onConnectClick();
                }

                tryEnableNetwork(context);

            }
        });
        dialog.negativeButton("No Thanks", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onContinueClick();
                }
            }
        });
        // Not cancelable, so Back and taps outside the dialog leave it open; the two buttons are
        // the way out.
        dialog.cancelable(false);
        TipDialog tipDialog = dialog.show();
    }

    /**
     * Calls ConnectivityManager's hidden setMobileDataEnabled(boolean) by reflection; if the
     * method is missing, inaccessible or throws, the user is sent to the settings screen instead.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method setMobileDataEnabled = cm.getClass().getMethod("setMobileDataEnabled", boolean.class);
            setMobileDataEnabled.invoke(cm, enabled);
        } catch (Exception e) {
            e.printStackTrace();
            openNetworkSettings(context);
        }
    }

    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown SIM states give false, as does an
     * IllegalStateException from the telephony lookup.
     */
    public static boolean isSimReady(Context context) {
        boolean isSimReady;
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getApplicationContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telMgr.getSimState();
            isSimReady = simState == TelephonyManager.SIM_STATE_READY;
        } catch (IllegalStateException e){
            e.printStackTrace();
            isSimReady = false;
        }
        return isSimReady;
    }

    /**
     * Returns what WifiManager.setWifiEnabled reports, or false if the lookup or the call throws.
     */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        boolean result = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            result = wifiManager.setWifiEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Example: with Wi-Fi off and the SIM ready on API 19, it tries Wi-Fi, and if that returns
     * false it tries the reflective mobile-data switch; the same case on API 21 opens the data
     * roaming settings instead. If Wi-Fi is already on, no SIM is ready or there is no
     * WifiManager, it opens the general settings.
     */
    private static void tryEnableNetwork(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && !wm.isWifiEnabled() && isSimReady(context)) {
            boolean success = setWifiEnabled(context, true);
            if (success) {
                Log.e("NetworkTips","open wifi success?");
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    setMobileDataEnabled(context, true);
                } else {
                    openRoamingSettings(context);
                }
            }
        } else {
            openNetworkSettings(context);
        }
    }

    /**
     * If no activity handles this action, the exception sends the user to the general settings
     * screen.
     */
    private static void openRoamingSettings(final Context context) {
        try {
            Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
            // NEW_TASK is required because the context passed in may not be an Activity, and
            // starting an activity from a non-Activity context needs it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            openNetworkSettings(context);
        }
    }


    private static void openNetworkSettings(final Context context) {
        Intent intent;
        try {
            // Above API 10 this opens the top-level settings screen, otherwise the wireless
            // settings; a failure to start is only printed.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
