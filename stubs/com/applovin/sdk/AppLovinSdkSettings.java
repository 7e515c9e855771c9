// Stand-in for the AppLovin SDK (not available here): SDK settings (they change nothing in the
// stand-in).
package com.applovin.sdk;

public class AppLovinSdkSettings {

    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
    }

    public void setVerboseLogging(boolean verboseLogging) {
    }
}
