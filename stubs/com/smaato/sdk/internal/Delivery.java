// Stand-in for the Smaato SDK (not available here): delivers the stand-in's answers asynchronously
// on the main looper and applies the error rule of the stand-in networks.
package com.smaato.sdk.internal;

import android.os.Handler;
import android.os.Looper;

public final class Delivery {

    private Delivery() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** An ad space id containing "fail" (or none at all) gets no ad. */
    public static boolean isNoFill(String adSpaceId) {
        return adSpaceId == null || adSpaceId.contains("fail");
    }
}
