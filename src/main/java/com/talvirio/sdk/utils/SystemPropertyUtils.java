/*
 * Reads one system property by reflection. It returns the given default when the class or method
 * is missing, the call throws, or the result is null.
 */
package com.talvirio.sdk.utils;

/**
 * Reads android.os.SystemProperties (hidden API) by reflection.
 */
public class SystemPropertyUtils {

    public static String get(String key, String def) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object value = properties.getMethod("get", String.class, String.class).invoke(null, key, def);
            return value == null ? def : value.toString();
        } catch (Throwable e) {
            return def;
        }
    }
}
