package com.talvirio.sdk.log;

import android.util.Log;

import com.talvirio.sdk.SdkConstants;
import com.talvirio.sdk.Telnono;

/**
 * The SDK's log. Debug, info and plain log lines are written only in debug mode (the options'
 * debug flag, or {@code adb shell setprop log.tag.TelnonoSDK DEBUG}); errors are always written.
 */
public class AdLogger {

    /**
     * If reading the options throws, the setprop check is skipped as well and debug counts as off.
     */
    public static boolean isDebugEnabled() {
        try {
            if (Telnono.getInstance().getTelnonoOptions().isDebug()) {
                return true;
            }
            return Log.isLoggable(SdkConstants.TAG, Log.DEBUG);
        } catch (Exception e) {
            return false;
        }
    }

    public static void log(String msg) {
        log(SdkConstants.TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (isDebugEnabled()) {
            // String.valueOf writes "null" for a null message, because android.util.Log throws on
            // a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * logWithTag and the debug overloads are aliases of log and share its debug gate.
     */
    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        log(SdkConstants.TAG, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String msg) {
        info(SdkConstants.TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * Bypasses the debug check and always uses the SDK tag.
     */
    public static void error(String msg) {
        Log.e(SdkConstants.TAG, String.valueOf(msg));
    }
}
