package com.talvirio.sdk;

import android.content.Context;

import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

/**
 * codes for external call
 */
public class Telnono {

    /**
     * Static and volatile, so one agent is shared by all Telnono references and a thread sees it
     * as soon as init assigns it.
     */
    private static volatile AdSdk agent;
    private TelnonoOptions options;

    private static volatile Telnono instance;

    /**
     * Double-checked locking; it only works because instance is volatile, so keep that modifier if
     * this is edited.
     */
    public static Telnono getInstance(){
        if (instance == null) {
            synchronized (Telnono.class) {
                if (instance == null) {
                    instance = new Telnono();
                }
            }
        }
        return instance;
    }

    /**
     * Clear the data of cached ads, semi-custom rendering of native advertisements is suitable for this method
     * Semi-custom rendering of native ads: specify the native ad placementId, and the developer renders it into the list view according to the template style
     * @param placementId ad placement id
     */
    public void clearFixedDataForFeed(String placementId) {
        if (agent == null) {
            return;
        }
        agent.releaseAd(placementId);
    }


    /**
     * check ad available
     *
     * @param placementId ad placement id
     * @return whether an ad source is available
     */
    public boolean hasAvailableAdSource(String placementId) {
        if (agent == null) {
            return false;
        }
        return agent.isAdAvailable(placementId);
    }

    /**
     * Whether SDK is initialized
     *
     * @return SDK initialization successful
     */
    public boolean isSDKAvailable() {
        if (agent == null) {
            return false;
        }
        return agent.isInitialized();
    }

    public void setServerCallbackEnable(boolean isServerCallback, String ruId) {
        if (agent == null) {
            return;
        }
        agent.setRewardedCallbackSupport(isServerCallback, ruId);
    }

    public void setTelnonoOptions(TelnonoOptions opts) {
        this.options = opts;
    }

    /**
     * Get ai media configuration
     */
    public TelnonoOptions getTelnonoOptions() {
        // Returns a fresh default-built options object each time while none is set, so changes
        // made to the returned object are not kept.
        if (options == null) {
            return new TelnonoOptions.Builder().build();
        }
        return options;
    }

    /**
     * Wait until the ad is cached successfully
     *
     * @param placementId ad placement id
     * @param listener    OnWaitListener
     */
    public void waitAdCacheForSuccess(String placementId, OnWaitListener listener) {
        if (agent == null) {
            return;
        }
        agent.waitForAd(placementId, listener);
    }

    public void destory(String placementId) {
        if (agent == null) {
            return;
        }
        agent.releaseAd(placementId);
    }

    /**
     * Initialize TalviRio
     *
     * @param context Context
     * @param appId   appId
     * @param secret  secret
     */
    public void init(Context context, String appId, String secret) {
        // The agent is assigned before init2 runs, so another thread may see a non-null
        // agent that is not yet initialised; isSDKAvailable asks the agent itself for that reason.
        agent = AdSdkImpl.getInstance(context);
        agent.init2(appId, secret);
    }

    /**
     * Returns 0 both before init and when the agent throws, so 0 cannot tell those two cases
     * apart.
     */
    public int getSDKVersionCode() {
        try {
            if (agent == null) {
                return 0;
            }
            return agent.getVersionCode();
        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * Get ordinary version name
     */
    public String getSDKVersionName() {
        try {
            if (agent == null) {
                return "";
            }
            return agent.getVersion();
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Update the ai ad context
     */
    public void checkAndUpdateAd() {
        try {
            if (agent == null) {
                return;
            }
            agent.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public AdSdk getTalvirioAgent() {
        return agent;
    }

    @Deprecated
    public void setTestHost(boolean isTest) {
        try {
            if (agent == null) {
                return;
            }
            agent.setTestServer(isTest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * click ad
     */
    public void adClick(NoxAd ad) {
        if (agent == null) {
            return;
        }
        agent.onAdClick(ad);
    }

    /**
     * click ad
     */
    public void adClick(NoxAd ad, OnAdClickOpenListener onAdClickOpenListener) {
        if (agent == null) {
            return;
        }
        agent.onAdClickOpen(ad, onAdClickOpenListener);
    }

    /**
     * ad impression
     */
    public void adImpression(NoxAd ad) {
        if (agent == null) {
            return;
        }
        agent.onAdImpression(ad);
    }

    /**
     * Register the ad revenue listener
     */
    public void registerAdRevenueListener(OnAdRevenueListener adRevenueListener) {
        try {
            if (agent == null) {
                return;
            }
            agent.setAdRevenueListener(adRevenueListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show audio ad
     */
    public void showAudioAd(String placementId, OnAudioShowListener showListener) {
        if (agent == null) {
            return;
        }
        agent.showAudio(placementId, showListener);
    }

    /**
     * pause audio ad
     */
    public void pauseAudioAd(String placementId) {
        if (agent == null) {
            // Pausing is done by removing the listener of the placement.
            return;
        }
        agent.removeAudioListener(placementId);
    }

    /**
     * resume audio ad
     */
    public void resumeAudioAd(String placementId) {
        if (agent == null) {
            // Resuming is done through stopAudio on the agent.
            return;
        }
        agent.stopAudio(placementId);
    }

    /**
     * show rewardedVideo
     */
    public void showRewardedVideoAd(String placementId, OnRewardedVideoShowListener showListener) {
        if (agent == null) {
            return;
        }
        agent.showRewardedVideo(placementId, showListener);
    }

    /**
     * show interstitial ad
     */
    public void showInterstitialAd(String placementId, OnInterstitialShowListener showListener) {
        if (agent == null) {
            return;
        }
        // Interstitials go through showInterstitial2, not through any other show call.
        agent.showInterstitial2(placementId, showListener);
    }

    /**
     * registe for the callback of banner show states (click,show)
     */
    public void registerBannerShowListener(String placementId, OnBannerShowListener onBannerShowListener) {
        try {
            if (agent == null) {
                return;
            }
            agent.registerBannerListener(placementId, onBannerShowListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove the callback of banner show states (click,show)
     */
    public void removeBannerShowListener(String placementId) {
        try {
            if (agent == null) {
                return;
            }
            agent.removeBannerListener(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * registe for the callback of native templated ad show states (click,show)
     */
    public void registerTemplateNativeStateListener(String placementId, OnNativeShowListener onNativeShowListener) {
        try {
            if (agent == null) {
                return;
            }
            agent.registerNativeListener(placementId, onNativeShowListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeTemplateNativeListener(String placementId) {
        try {
            if (agent == null) {
                return;
            }
            agent.removeNativeListener(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove the callback of ad cache status
     */
    public void removeWaitAdCacheListener(String placementId) {
        try {
            if (agent == null) {
                return;
            }
            agent.removeWaitListener(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
