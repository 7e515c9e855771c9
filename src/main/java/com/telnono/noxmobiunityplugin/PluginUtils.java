package com.telnono.noxmobiunityplugin;

import android.util.Log;

/**
 * Logging for the Unity plugin.
 */
public class PluginUtils {

    /**
     * Always writes at error level, whatever the message.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
