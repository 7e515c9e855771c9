// Stand-in for the AppLovin SDK and AppLovin MAX (not available here): delivers the stand-in's
// answers asynchronously on the main looper and applies the error rule of the stand-in networks.
package com.applovin.impl;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;

import java.util.concurrent.atomic.AtomicLong;

public final class Delivery {

    private static final AtomicLong AD_IDS = new AtomicLong();

    private Delivery() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A zone or ad unit id containing "fail" gets no ad. */
    public static boolean isNoFill(String id) {
        return id != null && id.contains("fail");
    }

    /** A new legacy ad with its own non-zero id number. */
    public static AppLovinAd newAd() {
        final long id = AD_IDS.incrementAndGet();
        return () -> id;
    }
}
