/*
 * Small error helpers: fail throws an IllegalArgumentException carrying the message, and logError
 * writes the message with the caller's stack trace under the SDK log tag.
 */
package com.talvirio.sdk.net.util;

import android.util.Log;

import com.talvirio.sdk.SdkConstants;

public class LogUtils {
    public static void info(String msg) {
    }

    public static void fail(String msg) {
        throw new IllegalArgumentException(msg);
    }

    public static void logError(String msg) {
        try {
            // Throwing and catching captures the current stack trace so it is logged together with
            // the message.
            throw (new Exception(msg));
        } catch (Exception e) {
            Log.e(SdkConstants.LOG_TAG, Log.getStackTraceString(e));
        }
    }
}
