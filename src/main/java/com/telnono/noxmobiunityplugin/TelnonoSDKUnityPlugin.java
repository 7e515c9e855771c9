package com.telnono.noxmobiunityplugin;

import android.app.Activity;

/**
 * Holds the game's current Activity, which the Unity side sets before it uses the plugin.
 */
public class TelnonoSDKUnityPlugin {

    private static Activity currentActivity;

    /**
     * Null until the Unity side calls setCurrentActivity; the static reference holds the Activity
     * until it is replaced.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
