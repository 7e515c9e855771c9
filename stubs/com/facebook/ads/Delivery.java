// Stand-in for the Facebook Audience Network SDK (not available here): delivers the stand-in's
// answers asynchronously on the main looper and applies the error rule of the stand-in networks.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class Delivery {

    private Delivery() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A placement id containing "fail" (or none at all) gets no ad. */
    static boolean isNoFill(String placementId) {
        return placementId == null || placementId.contains("fail");
    }

    static AdError noFill() {
        return new AdError(1001, "No Fill");
    }
}
