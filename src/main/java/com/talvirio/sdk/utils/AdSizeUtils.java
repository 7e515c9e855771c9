package com.talvirio.sdk.utils;

import com.talvirio.sdk.export.entity.AdSize;

/**
 * Checks on the banner size a caller asked for.
 */
public class AdSizeUtils {

    /**
     * A size with no width or height gets the standard 320x50 banner; null is left to the caller.
     */
    public static void checkAdSize(AdSize adSize) {
        // A null size and a size that already has a width or height are left as they are.
        if (adSize != null && adSize.isEmpty()) {
            adSize.setFixedSize(1);
        }
    }
}
