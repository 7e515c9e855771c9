// Stand-in for the StartApp SDK (not available here): delivers the stand-in's answers
// asynchronously on the main looper and applies the error rule of the stand-in networks.
package com.startapp.sdk.internal;

import android.os.Handler;
import android.os.Looper;

public final class Delivery {

    private Delivery() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** An ad tag containing "fail" (or none at all) gets no ad. */
    public static boolean isNoFill(String adTag) {
        return adTag == null || adTag.contains("fail");
    }
}
