package com.ralrilor.utils.viewer;

import com.ralrilor.utils.viewer.ads.adinfo.AdInfo;

/**
 * The ad on screen now, as far as the viewer knows it; null while none is known (nothing in this
 * SDK reports one).
 */
public class ViewerManager {
    /**
     * Volatile so a read on any thread sees the latest reference written; callers must handle
     * null.
     */
    private static volatile AdInfo showingAdInfo;

    public static AdInfo getShowingAdInfo() {
        return showingAdInfo;
    }
}
