package com.talvirio.sdk.core.proxy;

import com.talvirio.sdk.common.context.BaseContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the SDK's contexts, keyed by name ("aiad_main_context", ...).
 */
public class ContextProxy {

    private static final String MAIN_CONTEXT_KEY = "aiad_main_context";

    /**
     * Any thread may read and write this map. ConcurrentHashMap rejects null keys and values, so
     * putting a null context throws.
     */
    private static final Map<String, BaseContext> CONTEXTS = new ConcurrentHashMap<>();

    /**
     * Replaces any context already stored under the same key.
     */
    public static void putNoxContext(String key, BaseContext context) {
        CONTEXTS.put(key, context);
    }

    public static BaseContext getNoxContext(String key) {
        return CONTEXTS.get(key);
    }

    /**
     * The main context, or null before the SDK is initialized.
     */
    public static BaseContext getDefaultContext() {
        return getNoxContext(MAIN_CONTEXT_KEY);
    }
}
