// Stand-in for the Facebook Audience Network SDK (not available here): SDK settings.
package com.facebook.ads;

public final class AdSettings {

    private static boolean debugBuild;

    private AdSettings() {
    }

    public static void setDebugBuild(boolean debugBuild) {
        AdSettings.debugBuild = debugBuild;
    }
}
