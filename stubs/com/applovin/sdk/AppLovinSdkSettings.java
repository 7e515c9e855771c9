// Stand-in for the AppLovin SDK (not available here): SDK settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {

    private boolean muted;
    private boolean verboseLogging;

    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
