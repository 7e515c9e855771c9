package com.talvirio.sdk.net.util;

import android.util.Log;

import com.talvirio.sdk.log.AdLogger;

/**
 * Tagged debug logging, written only while AdLogger's debug output is on.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        if (AdLogger.isDebugEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (AdLogger.isDebugEnabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
