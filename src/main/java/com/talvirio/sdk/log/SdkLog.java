package com.talvirio.sdk.log;

/**
 * Log lines of the special-offline path; written through AdLogger.
 */
public class SdkLog {

    /**
     * Uses the same debug gate as AdLogger.log, so nothing is written when debug is off.
     */
    public static void log(String msg) {
        AdLogger.log(msg);
    }
}
