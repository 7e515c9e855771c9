/*
 * Converts between dp, sp and pixels using the display metrics of the context's resources. Each
 * conversion adds 0.5, but only sp2px truncates the result to an int.
 */
package com.talvirio.sdk.net.util;

import android.content.Context;

public class DensityUtils {

    public static float dp2px(Context context, double d) {
        // Logs the full set of display metrics on every call.
        double dimension = context.getResources().getDisplayMetrics().density;
        Logger.info("DensityUtils",
                "density:::" + context.getResources().getDisplayMetrics().densityDpi + "---"
                        + context.getResources().getDisplayMetrics().scaledDensity + "---"
                        + context.getResources().getDisplayMetrics().density + "---"
                        + context.getResources().getDisplayMetrics().widthPixels + "---"
                        + context.getResources().getDisplayMetrics().heightPixels + "---"
                        + context.getResources().getDisplayMetrics().xdpi
                        + context.getResources().getDisplayMetrics().ydpi
        );
        // The sum is returned as a float without truncating, e.g. 10 dp at density 1.5 gives 15.5;
        // the string round trip only turns the double into a float.
        return Float.parseFloat("" + (d * dimension + 0.5));
    }

    //sp=>px
    public static int sp2px(Context context, float spValue){
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // The int cast truncates, so the added 0.5 rounds to nearest for positive values, e.g. 15
        // sp at scale 1.5 gives 22.5 + 0.5 = 23.
        return (int) ((spValue * scale) + 0.5f);
    }
    //px=>dp
    public static float px2dp(Context context, double d){
        float scale = context.getResources().getDisplayMetrics().density;
        // As in dp2px, 0.5 is added but nothing truncates, e.g. 30 px at density 2 gives 15.5.
        return Float.parseFloat("" + (d / scale + 0.5));
    }
}
