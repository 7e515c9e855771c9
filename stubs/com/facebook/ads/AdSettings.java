// Stand-in for the Facebook Audience Network SDK (not available here): SDK settings (they change
// nothing in the stand-in).
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static void setDebugBuild(boolean debugBuild) {
    }
}
