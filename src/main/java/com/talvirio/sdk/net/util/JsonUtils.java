/*
 * Wraps one shared Gson instance that turns objects into JSON and JSON into a given class.
 */
package com.talvirio.sdk.net.util;

import com.google.gson.Gson;

/**
 * Gson conversions; both return null when the conversion fails.
 */
public class JsonUtils {
    /**
     * Gson instances are thread-safe, so this single static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        try {
            return GSON.toJson(object);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
