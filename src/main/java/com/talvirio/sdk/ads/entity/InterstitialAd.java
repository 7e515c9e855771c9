package com.talvirio.sdk.ads.entity;

/**
 * An interstitial ad, optionally backed by a video or native source.
 */
public class InterstitialAd extends NoxAd {

    /**
     * Neither source has a setter here, so either getter may return null.
     */
    private VideoAdEntity videoSource;
    private NativeAd nativeSource;

    public VideoAdEntity getVideoSource() {
        return videoSource;
    }

    public NativeAd getNativeSource() {
        return nativeSource;
    }
}
