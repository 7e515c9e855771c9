/*
 * Reports the default display's size in pixels as a two-element array, width first and then
 * height, read from the WindowManager's display metrics for the given context.
 */
package com.talvirio.sdk.net.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    public static int[] getScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int outWidth = metrics.widthPixels;
        int outHeight = metrics.heightPixels;
        return new int[]{outWidth, outHeight};
    }
}
