// Stand-in for the InMobi SDK 10 (not available here): delivers the stand-in's answers
// asynchronously on the main looper and applies the error rule: InMobi placement ids are numbers,
// and a negative one gets no ad.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

final class Delivery {

    private Delivery() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static boolean isNoFill(long placementId) {
        return placementId < 0;
    }

    static InMobiAdRequestStatus noFill() {
        return new InMobiAdRequestStatus("NO_FILL");
    }
}
