/*
 * Defines the contract the ad SDK offers host apps. AdSdkImpl implements it, and its getInstance
 * returns callers this interface type. The calls fall into groups: handing over a context,
 * initialization through init2, and per-placement show, availability, wait and listener calls
 * keyed by placement ID. The rest cover impression and click reporting, version queries and stop.
 */
package com.talvirio.sdk;

import android.content.Context;

import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

public interface AdSdk {

    /**
     * AdSdkImpl.getInstance routes any context that is not an Application here and sends an
     * Application to setApplicationContext. Both take effect only after initialization has built
     * the main context.
     */
    void setContext(Context context);

    void onAdImpression(NoxAd ad);

    void onAdClickOpen(NoxAd ad, OnAdClickOpenListener listener);

    void setAdRevenueListener(OnAdRevenueListener listener);

    void stopAudio(String placementId);

    void showAudio(String placementId, OnAudioShowListener listener);

    void release();

    void setApplicationContext(Context applicationContext);

    void registerBannerListener(String placementId, OnBannerShowListener listener);

    void showInterstitial2(String placementId, OnInterstitialShowListener listener);

    void registerNativeListener(String placementId, OnNativeShowListener listener);

    void showRewardedVideo(String placementId, OnRewardedVideoShowListener listener);

    void waitForAd(String placementId, OnWaitListener onWaitListener);

    /**
     * In AdSdkImpl each call also resets the offline ready flag for the placement, so it is not a
     * read-only query.
     */
    boolean isAdAvailable(String placementID);

    void removeBannerListener(String placementId);

    void removeAudioListener(String placementId);

    void releaseAd(String placementId);

    void preparePlacement(String placementId);

    void removeNativeListener(String placementId);

    void removeWaitListener(String placementId);

    void init2(String appId, String secret);

    void setTestServer(boolean isTestServer);

    void setRewardedCallbackSupport(boolean enable, String callbackInfo);

    String getVersion();

    int getVersionCode();

    void onAdClick(NoxAd noxAd);

    boolean isInitialized();

    /**
     * Once this returns true, AdSdkImpl.getInstance stops forwarding new contexts to the instance.
     */
    boolean isStopped();

    void stop();
}
