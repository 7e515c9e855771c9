package com.talvirio.sdk.net.util;

import java.util.Calendar;

/**
 * Time checks on epoch milliseconds.
 */
public class DateUtils {

    /**
     * True when the time was never set (0) or falls on another local calendar day than today.
     */
    public static boolean isNewDay(long lastMillis) {
        // Zero or negative means never recorded, which counts as a new day.
        if (lastMillis <= 0) {
            return true;
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastMillis);
        Calendar now = Calendar.getInstance();
        // Compares in the device's default time zone. Comparing DAY_OF_YEAR alone would treat the
        // same date in two years as the same day.
        return last.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || last.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when timeoutSec seconds or more have passed since startMillis.
     */
    public static boolean isExpired(long startMillis, int timeoutSec) {
        // The 1000L keeps the product in long: 3600 s becomes 3,600,000 ms. A start time in the
        // future is never expired.
        return System.currentTimeMillis() - startMillis >= timeoutSec * 1000L;
    }

    /**
     * True when recordMillis lies within the last deltaSec seconds.
     */
    public static boolean isInPeriod(long recordMillis, long deltaSec) {
        long passed = System.currentTimeMillis() - recordMillis;
        // Times in the future are excluded. With deltaSec 60, a record is in period while 0 <=
        // passed < 60,000 ms.
        return passed >= 0 && passed < deltaSec * 1000L;
    }
}
