// Stand-in for the PubNative HyBid SDK (not available here): delivers the stand-in's answers
// asynchronously on the main looper and applies the error rule of the stand-in networks.
package net.pubnative.lite.sdk.internal;

import android.os.Handler;
import android.os.Looper;

public final class Delivery {

    private Delivery() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A zone id containing "fail" (or none at all) gets no ad. */
    public static boolean isNoFill(String zoneId) {
        return zoneId == null || zoneId.contains("fail");
    }

    public static Throwable noFill() {
        return new Exception("no fill");
    }
}
