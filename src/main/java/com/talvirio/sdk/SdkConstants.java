package com.talvirio.sdk;

/**
 * Holds shared constants; not instantiable by subclassing.
 */
public final class SdkConstants {
    public static final Boolean TRUE_FLAG = Boolean.TRUE;
}
