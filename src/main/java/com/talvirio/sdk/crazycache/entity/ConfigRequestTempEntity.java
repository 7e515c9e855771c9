package com.talvirio.sdk.crazycache.entity;

import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;

/**
 * What a fetch asked for (size, ad type, native template type, listener), kept while the placement's
 * config is requested. Local only. nativeType -1 means none.
 */
public class ConfigRequestTempEntity {

    private String placementId;
    private AdSize adSize;
    /**
     * Stays 0 until setAdType is called.
     */
    private int adType;
    /**
     * Starts at -1, meaning none; a request without a native template keeps it.
     */
    private int nativeType = -1;
    private OnAdCacheStartListener startListener;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * May be null; updateConfig then sends no width or height.
     */
    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getNativeType() {
        return nativeType;
    }

    public void setNativeType(int nativeType) {
        this.nativeType = nativeType;
    }

    public void setStartListener(OnAdCacheStartListener startListener) {
        this.startListener = startListener;
    }
}
