package com.talvirio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvirio.sdk.net.util.ThreadPool;

/**
 * Static wrapper around the "appConfig" preferences file; the context is used only on the first
 * call to open it.
 */
public class SpUtils {

    private static SharedPreferences prefs = null;
    private static String prefsName = "appConfig";

    /**
     * <p>get float value from sp</p>
     *
     * @param context      context
     * @param key          key
     * @param defaultValue default value
     * @return result
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        // The lazy init has no lock; concurrent first calls only reassign the same preferences
        // object.
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs.getFloat(key, defaultValue);
    }

    /**
     * <p>get int value from sp</p>
     *
     * @param context      context
     * @param key          key
     * @param defaultValue default value
     * @return result
     */
    public static int getInt(Context context, String key, int defaultValue) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs.getInt(key, defaultValue);
    }

    /**
     * <p>get long value from sp</p>
     *
     * @param context      context
     * @param key          key
     * @param defaultValue default value
     * @return result
     */
    public static long getLong(Context context, String key, long defaultValue) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        return prefs.getLong(key, defaultValue);
    }

    /**
     * <p>get string value from sp</p>
     *
     * @param context      context
     * @param key          key
     * @param defaultValue default value
     * @return result
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        return prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * <p>put float value into sp</p>
     *
     * @param context context
     * @param key     key
     * @param value   value
     */
    public static void putFloat2(final Context context, final String key, final float value) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        // Unlike the other setters, this writes synchronously on the calling thread, and commit
        // blocks on disk I/O.
        prefs.edit().putFloat(key, value).commit();
    }

    public static void putInt2(final Context context, final String key, final int value) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        // Writes run on the thread pool, so a read straight after a put may return the old value
        // until the task has run.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                prefs.edit().putInt(key, value).commit();
            }
        };
        ThreadPool.getExecutor().submit(runnable);
    }

    /**
     * <p>put long value into sp</p>
     *
     * @param context context
     * @param key     key
     * @param value   value
     */
    public static void putLong2(final Context context, final String key, final long value) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                prefs.edit().putLong(key, value).commit();
            }
        };
        ThreadPool.getExecutor().submit(runnable);
    }

    /**
     * <p>put string value into sp</p>
     *
     * @param context Context
     * @param key     key
     * @param value   value
     */
    public static void putString2(final Context context, final String key, final String value) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                prefs.edit().putString(key, value).commit();
            }
        };
        ThreadPool.getExecutor().submit(runnable);
    }

    public static void putBoolean2(final Context context, final String key, final boolean value) {
        if (null == prefs) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                prefs.edit().putBoolean(key, value).commit();
            }
        };
        ThreadPool.getExecutor().submit(runnable);
    }
}
