// Stand-in for the Smaato SDK (not available here): the SDK entry point. The stand-in has nothing
// to set up, so ads load with or without init.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {

    private SmaatoSdk() {
    }

    public static void init(Application application, Config config, String publisherId) {
    }

    /**
     * Fixed here; the Smaato SDK returns its own version.
     */
    public static String getVersion() {
        return "21.8.4";
    }
}
