/*
 * Receives banner ad callbacks from the ad SDK, logs each one through PluginUtils.e with the event
 * name, and passes it unchanged to the wrapped NoxAdBannerListener. If that listener is null, the
 * events are only logged.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadBanner;
import com.talvirio.sdk.export.listener.AdBannerListener;

/**
 * Proxy class, forwards the AdBannerListener callbacks to a NoxAdBannerListener
 */
public class AdBannerListenerProxy implements AdBannerListener {
    private static final String TAG = "BannerListenerProxy";

    /**
     * Set once by the constructor and never replaced, so a null listener stays null for the life
     * of the proxy.
     */
    private NoxAdBannerListener mListener;

    public AdBannerListenerProxy(NoxAdBannerListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onAdLoaded(AiadBanner aiadBanner) {
        PluginUtils.e(TAG, "onAdLoaded");
        if (mListener != null) {
            mListener.onAdLoaded(aiadBanner);
        }
    }

    @Override
    public void onAdError(int errorCode, String msg) {
        // The code and message are logged and then forwarded exactly as received.
        PluginUtils.e(TAG, "onAdError errorCode:" + errorCode + "---errorMsg:" + msg);
        if (mListener != null) {
            mListener.onAdError(errorCode, msg);
        }
    }

    @Override
    public void onAdImpression() {
        PluginUtils.e(TAG, "onAdImpression");
        if (mListener != null) {
            mListener.onAdImpression();
        }
    }

    @Override
    public void onAdClick() {
        PluginUtils.e(TAG, "onAdClick");
        if (mListener != null) {
            mListener.onAdClick();
        }
    }
}
