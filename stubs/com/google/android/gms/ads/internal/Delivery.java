// Stand-in for the Google Mobile Ads SDK (not available here): delivers the stand-in's answers
// asynchronously on the main looper and applies the one error rule of all stand-in ad networks.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;

public final class Delivery {

    private Delivery() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A unit id containing "fail" (or none at all) gets no ad. */
    public static boolean isNoFill(String adUnitId) {
        return adUnitId == null || adUnitId.contains("fail");
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill");
    }
}
