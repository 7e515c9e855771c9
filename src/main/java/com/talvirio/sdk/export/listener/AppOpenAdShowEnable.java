package com.talvirio.sdk.export.listener;

import android.app.Activity;

/**
 * Lets the host veto an app-open ad over a given Activity.
 */
public interface AppOpenAdShowEnable {

    /**
     * Return false to keep the app-open ad off this activity; it is asked for a specific Activity
     * each time.
     */
    boolean isAppOpenAdShowEnable(Activity activity);
}
