package com.talvirio.sdk.net.util;

import com.talvirio.sdk.log.AdLogger;

/**
 * Tagged debug logging, written only while AdLogger's debug output is on.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        AdLogger.log(tag, msg);
    }

    public static void info(String tag, String msg) {
        AdLogger.info(tag, msg);
    }

    /**
     * Same as debug.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
