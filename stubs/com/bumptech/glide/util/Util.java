// Stand-in for Glide (com.bumptech.glide.util.Util): only what this project calls.
package com.bumptech.glide.util;

import android.os.Looper;

public final class Util {

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
