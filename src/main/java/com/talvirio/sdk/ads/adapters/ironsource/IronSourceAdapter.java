/*
 * Bridges ironSource's demand-only interstitial and rewarded-video APIs into the mediation layer's
 * load and show contracts. A load registers a callback set with ironSource and records the mapping
 * from aiadId to the ironSource instance id. A later show looks the ad up by source id and stores
 * the caller's show listener under aiadId. The load-time callbacks then find that listener to
 * report impression, click, reward, error and close. One boolean per format blocks a new load from
 * the moment a load starts. It is released only on load failure, show failure or close, so at most
 * one ad of each format is in flight at a time.
 */
package com.talvirio.sdk.ads.adapters.ironsource;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ironSource 提供商
 */
public class IronSourceAdapter extends AbstractAdapter implements MediationInterstitialAd, MediationRewardedVideoAd {


    // 中间页广告
    private Map<String, String> interstitialAds = new HashMap<>();
    // 视频广告
    private Map<String, String> rewardedVideoAds = new HashMap<>();

    private Handler ironSourceHandler;

    // 中间页每次只能显示一次
    private boolean isInterstitialLimit = false;
    // 激励视频每次只能显示一次
    private boolean rewardedLimit = false;

    public IronSourceAdapter(String thirdAppId) {
        super(thirdAppId);
    }

    /**
     * Returns null when the ironSource SDK class is not on the classpath, so callers must handle a
     * missing adapter.
     */
    public static IronSourceAdapter setupAdapter(String thirdAppId) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.ironsource.mediationsdk.IronSource")) {
            return new IronSourceAdapter(thirdAppId);
        }
        return null;
    }


    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener availableListener) {
        // The context is cast to Activity, so init must be given an Activity or it throws
        // ClassCastException. Both ad units are initialised in demand-only mode with the network
        // app id from the ad unit.
        IronSource.initISDemandOnly((Activity) context, adUnitEntity.getNetworkAppId(), IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        if (ironSourceHandler == null) {
            ironSourceHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Static and shared by every adapter instance. It forwards resume and pause of the host app's
     * activities to ironSource.
     */
    private static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // ironSource's own controller activity is excluded by class name, so only the host
            // app's activities are forwarded.
            if (!IRONSOURCE_ACTIVITY.equals(activity.getClass().getName())) {
                IronSource.onResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!IRONSOURCE_ACTIVITY.equals(activity.getClass().getName())) {
                IronSource.onPause(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(final Activity activity) {

        }
    };

    private static final String IRONSOURCE_ACTIVITY = "com.ironsource.sdk.controller.ControllerActivity";


    @Override
    public String getMediationSDKVersion() {
        return IronSourceUtils.getSDKVersion();
    }


    @Override
    public void loadInterstitialAd(final Context context, final String thirdProId, final String sourceInstanceId,
                                   final String aiadId, final AdUnitEntity adUnitEntity, final OnInterstitialLoadListener loadListener) {

        // A second load is refused even after the first one succeeded. For example, load A
        // succeeds and then load B fails with -1 "not support re-load" until A is closed or fails
        // to show.
        if (isInterstitialLimit) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "not support re-load");
            }
            return;
        }

        isInterstitialLimit = true;
        // The mapping is stored before loading so that isInterstitialAvailable can resolve aiadId
        // to the ironSource instance while the load runs.
        interstitialAds.put(aiadId, sourceInstanceId);
        errorLog(thirdProId, "interstitial load start");

        // 注册中间页回调
        IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {
            @Override
            public void onInterstitialAdReady(String s) {
                errorLog(thirdProId, "interstitial " + " onInterstitialAdReady");
                if (loadListener != null) {
                    // Success does not clear isInterstitialLimit, and null is passed instead of an
                    // ad object.
                    loadListener.onInterstitialLoadSuccess(null);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(String s, IronSourceError ironSourceError) {

                // The flag is released so that the caller may try to load again.
                isInterstitialLimit = false;

                // If ironSource gives no error object, the caller receives code -1 and an empty
                // message.
                int errorCode = -1;
                String errorMsg = "";
                if (ironSourceError != null) {
                    errorCode = ironSourceError.getErrorCode();
                    errorMsg = ironSourceError.getErrorMessage();
                }

                errorLog(thirdProId, "interstitial" + " onInterstitialAdLoadFailed "
                        + "code:" + errorCode + ",msg:" + errorMsg);
                if (loadListener != null) {
                    loadListener.onInterstitialLoadFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onInterstitialAdOpened(String s) {
                errorLog(thirdProId, "interstitial" + " onInterstitialAdOpened");

                // The show listener is looked up by the aiadId captured at load time. It is only
                // present once showInterstitialAd has stored it under the same id, otherwise the
                // event is dropped.
                OnInterstitialShowListener listener = interstitialShowListeners.get(aiadId);
                if (listener != null) {
                    listener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialAdClosed(String s) {
                errorLog(thirdProId, "interstitial" + " onInterstitialAdClosed");
                // Closing ends the cycle. The flag is released, and both the listener and the id
                // mapping for this aiadId are removed, so isInterstitialAvailable returns false
                // afterwards.
                isInterstitialLimit = false;
                OnInterstitialShowListener listener = interstitialShowListeners.get(aiadId);
                if (listener != null) {
                    listener.onInterstitialClose();
                }
                interstitialShowListeners.remove(aiadId);
                interstitialAds.remove(aiadId);
            }

            /**
             * Called when showing an interstitial ad fails.
             * @param instanceId - the demand source id of the inters being shown.
             * @param error - an object which represents the reason of showInterstitialFailed.
             */
            @Override
            public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
                // A failed show also releases the load flag, but unlike close it leaves the
                // listener and mapping in place.
                isInterstitialLimit = false;
                int errorCode = -1;
                String errorMsg = "";
                if (error != null) {
                    errorCode = error.getErrorCode();
                    errorMsg = error.getErrorMessage();
                }

                errorLog(thirdProId, "interstitial" + " onInterstitialAdShowFailed "
                        + "code:" + errorCode + ",msg:" + errorMsg);

                OnInterstitialShowListener listener = interstitialShowListeners.get(aiadId);
                if (listener != null) {
                    listener.onInterstitialError(errorCode, errorMsg);
                }
            }

            @Override
            public void onInterstitialAdClicked(String instanceId) {
                errorLog(thirdProId, "interstitial" + " onInterstitialAdClicked");

                OnInterstitialShowListener listener = interstitialShowListeners.get(aiadId);
                if (listener != null) {
                    listener.onInterstitialClick();
                }
            }
        });
        // 加载中间页
        IronSource.loadISDemandOnlyInterstitial(sourceInstanceId);
    }

    @Override
    public void loadRewardedVideo(final Context context, final String thirdProId, final String sourceInstanceId,
                                  final String aiadId, final AdUnitEntity adUnitEntity, final OnRewardedVideoLoadListener loadListener) {

        // Same single-load rule as interstitials, released by load failure, show failure or
        // close.
        if (rewardedLimit) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "not support re-load");
            }
            return;
        }

        // Set before the ironSource call, so a load requested while this one is pending is refused
        // immediately.
        rewardedLimit = true;
        rewardedVideoAds.put(aiadId, sourceInstanceId);
        errorLog(thirdProId, "reward load start");

        // 注册激励视频回调
        IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {


            @Override
            public void onRewardedVideoAdLoadSuccess(String s) {
                errorLog(thirdProId, "reward" + " onRewardedVideoAdLoadSuccess");

                if (loadListener != null) {
                    loadListener.onLoadSuccess(null);
                }
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String s, IronSourceError ironSourceError) {
                // Every rewarded callback delegates to a delivery helper that reads the aiadId and
                // thirdProId captured by this load.
                deliveryRewardLoadFailed(ironSourceError, thirdProId, loadListener);
            }

            @Override
            public void onRewardedVideoAdOpened(String s) {
                errorLog(thirdProId, "reward" + " onRewardedVideoAdOpened");
                deliveryRewardStart(aiadId);

            }

            @Override
            public void onRewardedVideoAdClosed(String s) {
                errorLog(thirdProId, "reward" + " onRewardedVideoAdClosed");

                // Close releases the rewarded flag and discards the stored state for this ad.
                deliveryRewardClose(aiadId);


            }

            @Override
            public void onRewardedVideoAdShowFailed(String s, IronSourceError ironSourceError) {
                deliveryRewardShowError(ironSourceError, thirdProId, aiadId);
            }

            @Override
            public void onRewardedVideoAdClicked(String s) {

                errorLog(thirdProId, "reward" + " onRewardedVideoAdClicked");
                deliveryRewardClick(aiadId);

            }

            @Override
            public void onRewardedVideoAdRewarded(String s) {
                errorLog(thirdProId, "reward" + " onRewardedVideoAdRewarded");
                // The reward is reported for whichever show listener is stored under this load's
                // aiadId.
                deliveryRewardRewarded(aiadId, thirdProId);
            }
        });
        // 加载激励视频
        IronSource.loadISDemandOnlyRewardedVideo(sourceInstanceId);

    }

    /**
     * 激励视频奖励
     */
    private void deliveryRewardRewarded(String aiadId, String thirdProId) {
        OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(aiadId);
        if (onAdapterVideoShowListener != null) {
            // The first argument is always the fixed string "0", and the placement id is passed
            // through as the second.
            onAdapterVideoShowListener.onVideoRewarded("0", thirdProId);
        }
    }

    /**
     * 激励视频点击
     */
    private void deliveryRewardClick(String aiadId) {
        OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(aiadId);
        if (onAdapterVideoShowListener != null) {
            onAdapterVideoShowListener.onVideoClick();
        }
    }

    /**
     * 激励视频播放失败
     */
    private void deliveryRewardShowError(IronSourceError ironSourceError, String thirdProId, String aiadId) {
        int errorCode = -1;
        String errorMsg = "";
        if (ironSourceError != null) {
            errorCode = ironSourceError.getErrorCode();
            errorMsg = ironSourceError.getErrorMessage();
        }
        errorLog(thirdProId, "reward" + " onRewardedVideoAdShowFailed "
                + "code:" + errorCode + ",msg:" + errorMsg);
        // Clearing the flag here lets a new rewarded load start after a failed playback.
        rewardedLimit = false;

        OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(aiadId);
        if (onAdapterVideoShowListener != null) {
            onAdapterVideoShowListener.onVideoError(errorCode, errorMsg);
        }
    }

    /**
     * 激励视频关闭
     */
    private void deliveryRewardClose(String aiadId) {
        // The flag is cleared before the listener is notified, so a reload started from
        // onVideoClose is not refused.
        rewardedLimit = false;
        OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(aiadId);
        if (onAdapterVideoShowListener != null) {
            onAdapterVideoShowListener.onVideoClose();
        }
        // Removing both entries means isRewardedVideoAvailable returns false for this aiadId until
        // it is loaded again.
        videoShowListeners.remove(aiadId);
        rewardedVideoAds.remove(aiadId);
    }

    /**
     * 激励视频开始播放
     */

    private void deliveryRewardStart(String aiadId) {
        // Missing listeners are ignored, as with every rewarded delivery helper.
        OnAdapterVideoShowListener listener = videoShowListeners.get(aiadId);
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    /**
     * 激励视频加载失败
     */
    private void deliveryRewardLoadFailed(IronSourceError ironSourceError, String thirdProId, OnRewardedVideoLoadListener loadListener) {
        // Uses the same -1 and empty-message defaults as the interstitial path when ironSource
        // supplies no error.
        int errorCode = -1;
        String errorMsg = "";
        if (ironSourceError != null) {
            errorCode = ironSourceError.getErrorCode();
            errorMsg = ironSourceError.getErrorMessage();
        }
        errorLog(thirdProId, "reward" + " onRewardedVideoAdLoadFailed " + "code:" + errorCode + ",msg:" + errorMsg);
        rewardedLimit = false;
        if (loadListener != null) {
            loadListener.onLoadFailed(errorCode, errorMsg);
        }
    }


    @Override
    public void showRewardedVideo(final Context context, final RewardedVideoAd rewardedVideoAd, final OnAdapterVideoShowListener showListener) {
        // The three ids play separate roles. aiadId keys the listener map, the placement id is
        // used for logging and the availability callback, and the source id is the ironSource
        // instance to show.
        String aiadId = rewardedVideoAd.getAdId();
        String thirdProId = rewardedVideoAd.getPlacementId();
        String thirdAdId = rewardedVideoAd.getSourceId();

        // 播放激励视频
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(thirdAdId)) {
            errorLog(thirdProId, "reward show start");

            // The listener is stored before the show call so that the opened, rewarded and closed
            // callbacks can find it under aiadId.
            videoShowListeners.put(aiadId, showListener);
            IronSource.showISDemandOnlyRewardedVideo(thirdAdId);
        } else {
            errorLog(thirdProId, "reward show error,callback error");
            // When no ad is ready, the placement is first reported as unavailable and then the
            // show listener receives -1 "third source error". Neither branch changes
            // rewardedLimit.
            if (availableListener != null) {
                availableListener.onVideoPlacementAvailableListener(thirdProId, false);
            }
            if (showListener != null) {
                showListener.onVideoError(-1, "third source error");
            }
        }

    }


    @Override
    public void showInterstitialAd(final Context context, final InterstitialAd interstitialAd, final OnInterstitialShowListener interstitialShowListener) {
        String aiadId = interstitialAd.getAdId();
        String thirdProId = interstitialAd.getPlacementId();
        String thirdAdId = interstitialAd.getSourceId();

        // 播放中间页广告
        if (IronSource.isISDemandOnlyInterstitialReady(thirdAdId)) {
            errorLog(thirdProId, "interstitial show start");
            // The listener is stored before showing so that the load-time callbacks can reach it
            // under aiadId.
            interstitialShowListeners.put(aiadId, interstitialShowListener);
            IronSource.showISDemandOnlyInterstitial(thirdAdId);
        } else {
            // When no interstitial is ready, only the show listener is told. There is no
            // availability callback here, unlike the rewarded path.
            errorLog(thirdProId, "interstitial show error,callback error");
            if (interstitialShowListener != null) {
                interstitialShowListener.onInterstitialError(-1, "third source error");
            }
        }

    }


    @Override
    public boolean isRewardedVideoAvailable(String aiadId) {

        // An unknown aiadId returns false without asking ironSource. A known one is checked live
        // against its recorded instance id.
        if (rewardedVideoAds.containsKey(aiadId)) {
            return IronSource.isISDemandOnlyRewardedVideoAvailable(rewardedVideoAds.get(aiadId));
        }

        return false;
    }

    @Override
    public String getAdapterVersion() {
        // Reports this adapter's own build version, not the ironSource SDK version returned by
        // getMediationSDKVersion.
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public boolean isInterstitialAvailable(String aiadId) {

        // Uses the same lookup as the rewarded check. The mapping exists from load start until
        // close.
        if (interstitialAds.containsKey(aiadId)) {
            return IronSource.isISDemandOnlyInterstitialReady(interstitialAds.get(aiadId));
        }

        return false;
    }


}
