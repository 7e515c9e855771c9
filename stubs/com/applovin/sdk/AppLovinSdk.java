// Stand-in for the AppLovin SDK (not available here): the SDK instance, its settings and ad service.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    public static final String VERSION = "11.4.4";

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService();
    private boolean enabled;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context) {
        getInstance(context).enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** The stand-in serves the same ads whoever mediates. */
    public void setMediationProvider(String mediationProvider) {
    }

    /** The debugger is a screen of the real SDK; the stand-in has none to show. */
    public void showMediationDebugger() {
    }
}
