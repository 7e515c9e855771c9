// Stand-in for the Pangle SDK (not available here): delivers the stand-in's answers asynchronously
// on the main looper and applies the error rule of the stand-in networks.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

final class Delivery {

    static final int NO_AD = 20001;

    private Delivery() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A code id containing "fail" (or none at all) gets no ad. */
    static boolean isNoFill(String codeId) {
        return codeId == null || codeId.contains("fail");
    }
}
