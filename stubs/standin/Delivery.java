// Plumbing shared by the stand-ins for the ad network SDKs (no real SDK has it): they answer
// asynchronously on the main looper, and a unit id containing "fail" (or none at all) gets no ad.
// Each network's own error objects stay in its stand-in.
package standin;

import android.os.Handler;
import android.os.Looper;

public final class Delivery {

    private Delivery() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A unit id containing "fail" (or none at all) gets no ad. */
    public static boolean isNoFill(String unitId) {
        return unitId == null || unitId.contains("fail");
    }

    /** Answers a load on the main looper: noFill for a unit id that gets no ad, else fill. */
    public static void answerLoad(String unitId, Runnable noFill, Runnable fill) {
        post(() -> {
            if (isNoFill(unitId)) {
                noFill.run();
            } else {
                fill.run();
            }
        });
    }
}
