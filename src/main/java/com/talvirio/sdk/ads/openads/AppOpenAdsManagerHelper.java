/*
 * initAppOpenAds stores the placement and callback, registers for activity lifecycle events and
 * starts fetch. fetch resolves the id the SSP uses, requests that placement's config, and on
 * success loads the ad into MediationManager; later results reach the app through
 * appOpenAdCallback. Lifecycle events track how many activities are started. A rise from zero
 * marks a return to the foreground, and the next resume then tries canShowOnForeground and
 * showAppOpenAds. Each close triggers a reload, so the next return finds an ad ready.
 */
package com.talvirio.sdk.ads.openads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvirio.sdk.AdSdkImpl;
import com.talvirio.sdk.AppOpenAds;
import com.talvirio.sdk.adcache.MediationManager;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.config.ConfigUpdateListener;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.export.listener.AppOpenAdCallback;
import com.talvirio.sdk.export.listener.AppOpenAdShowEnable;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.rcconfig.RCConfigManager;

/**
 * Loads the app-open ad of one placement through the mediation and shows it when the app comes
 * back to the foreground (an Activity resumes after none was started), within the remote config
 * limits of the placement. Called on the main thread.
 */
public class AppOpenAdsManagerHelper implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "[AppOpenAds]";

    /**
     * Created on the first getInstance call. The check takes no lock, so it depends on the
     * main-thread use stated in the class comment.
     */
    private static AppOpenAdsManagerHelper instance;

    /**
     * The id the app passed in. Remote config limits and logs use this id, while config requests,
     * loads and shows use realPlacementId.
     */
    private String placementId;
    /** The id the SSP knows the placement by (the remote config may map placementId to another). */
    private String realPlacementId;
    /**
     * May be null at any time; every notification checks it first. setAppOpenAdCallback replaces
     * it and removeAppOpenAdCallback clears it.
     */
    private AppOpenAdCallback appOpenAdCallback;
    /**
     * Gates only the automatic show on foreground; a direct showAppOpenAds call ignores it.
     */
    private boolean appOpenAdsEnable = true;
    /**
     * Optional per-Activity veto; null means no veto.
     */
    private AppOpenAdShowEnable appOpenAdShowEnable;

    /**
     * Number of activities started and not yet stopped; zero means the app is in the background.
     */
    private int startedActivities = 0;
    /**
     * Set when startedActivities rises from zero and consumed by the next resume, so each return
     * gets at most one show attempt.
     */
    private boolean comingToForeground = false;

    /**
     * Compared with the remote times limit in canShowOnForeground.
     */
    private int showTimes = 0;
    /**
     * Stays 0 until the first show, which turns off the interval check until then.
     */
    private long lastShowTime = 0;

    /**
     * Shared by the first load and every reload after a close. A load failure reaches the app as
     * onAdShowError through notifyError.
     */
    private final OnAdCacheStartListener startListener = new OnAdCacheStartListener() {
        @Override
        public void startSuccess() {
            AdLogger.log(TAG, "loaded, pid:" + realPlacementId);
            if (appOpenAdCallback != null) {
                appOpenAdCallback.onAdLoaded();
            }
        }

        @Override
        public void startFailed(int code, String msg) {
            notifyError(code, msg);
        }
    };

    public static AppOpenAdsManagerHelper getInstance() {
        if (instance == null) {
            instance = new AppOpenAdsManagerHelper();
        }
        return instance;
    }

    /**
     * placementId and the callback are set before fetch, because fetch reads the id and reports
     * its errors to the callback.
     */
    public void initAppOpenAds(Application application, String placementId, AppOpenAds.AppOpenAdsSettings settings, AppOpenAdCallback callback) {
        this.placementId = placementId;
        this.appOpenAdCallback = callback;
        application.registerActivityLifecycleCallbacks(this);
        fetch();
    }

    public void initAppOpenAdsSingleProcess(Application application, String placementId, AppOpenAds.AppOpenAdsSettings settings, AppOpenAdCallback callback) {
        initAppOpenAds(application, placementId, settings, callback);
    }

    public void setAppOpenAdsEnable(boolean enable) {
        appOpenAdsEnable = enable;
    }

    public void setAppOpenAdsEnable(AppOpenAdShowEnable showEnable) {
        appOpenAdShowEnable = showEnable;
    }

    public void setAppOpenAdCallback(AppOpenAdCallback callback) {
        appOpenAdCallback = callback;
    }

    public void removeAppOpenAdCallback() {
        appOpenAdCallback = null;
    }

    public boolean isAppOpenAdsAvailable() {
        return !TextUtils.isEmpty(realPlacementId) && MediationManager.getInstance().isReady(realPlacementId);
    }

    /**
     * Shows the loaded ad over the current Activity; the limits apply only to the show on
     * foreground.
     */
    public void showAppOpenAds() {
        // Fails with -1 until fetch has resolved realPlacementId and the mediation reports the ad
        // ready.
        if (!isAppOpenAdsAvailable()) {
            notifyError(-1, "not available");
            return;
        }
        // The count and the time are taken before the outcome is known, so a show that errors
        // still counts toward the times limit and the interval.
        showTimes++;
        lastShowTime = System.currentTimeMillis();
        if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdWillShow();
        }
        MediationManager.getInstance().showAppOpenAd(realPlacementId, new OnAppOpenAdsShowListener() {
            @Override
            public void onAppOpenAdsImpression() {
                if (appOpenAdCallback != null) {
                    appOpenAdCallback.onAdImpression();
                }
            }

            @Override
            public void onAppOpenAdsClick() {
                if (appOpenAdCallback != null) {
                    appOpenAdCallback.onAdClick();
                }
            }

            @Override
            public void onAppOpenAdsError(int code, String msg) {
                notifyError(code, msg);
            }

            @Override
            public void onAppOpenAdsClose() {
                if (appOpenAdCallback != null) {
                    appOpenAdCallback.onAdClosed();
                }
                // Reloads only after a close. After a show error no new load starts here.
                load();
            }
        });
    }

    /**
     * Asks the SSP for the placement's config (ad type 7), then loads the ad.
     */
    private void fetch() {
        // The SDK's main context must exist and be initialised, otherwise the fetch stops with -1.
        MainContext mainContext = (MainContext) ContextProxy.getNoxContext("aiad_main_context");
        if (mainContext == null || !mainContext.isInit()) {
            notifyError(-1, "not init");
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            notifyError(-1, "Params error!PlacementId can not be null!");
            return;
        }
        // also reads the placement's remote config (the app-open limits)
        realPlacementId = placementId;
        // realPlacementId is swapped for the SSP id only when both A/B branches hold for the
        // placement.
        if (RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId)
                && RCConfigManager.getInstance().isABTestTelnonoBranch(placementId)) {
            realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        }
        ConfigRequestTempEntity configRequestTemp = new ConfigRequestTempEntity();
        configRequestTemp.setPlacementId(realPlacementId);
        configRequestTemp.setAdType(7);
        // The temp entry is stored under realPlacementId, the same key requestConfig is then
        // called with.
        CacheConfigManager.getInstance().setTempConfig(realPlacementId, configRequestTemp);
        CacheConfigManager.getInstance().requestConfig(realPlacementId, new ConfigUpdateListener() {
            @Override
            public void onUpdateSuccess() {
                load();
            }

            @Override
            public void onUpdateFailed() {
                // There is no retry here: after this the ad stays unavailable until initAppOpenAds
                // runs again.
                notifyError(-1, "get config file error");
            }
        });
    }

    private void load() {
        // Passes no context; the result comes back through startListener.
        MediationManager.getInstance().loadAppOpenAd(null, realPlacementId, startListener);
    }

    private void notifyError(int code, String msg) {
        AdLogger.log(TAG, "pid:" + placementId + ",code:" + code + ",message:" + msg);
        if (appOpenAdCallback != null) {
            appOpenAdCallback.onAdShowError(code, msg);
        }
    }

    /**
     * Any app or remote switch that is off, a veto, or a full-screen ad already showing blocks the
     * show before the limits are checked. Example: times 3 with showTimes 3 gives false. With
     * interval 30, intervalMillis is 30000, so a show 10 s ago gives false. Interval 0 never
     * blocks.
     */
    private boolean canShowOnForeground(Activity activity) {
        if (!appOpenAdsEnable
                || (appOpenAdShowEnable != null && !appOpenAdShowEnable.isAppOpenAdShowEnable(activity))
                || AppOpenAdsManager.getInstance().isFullScreenAdShowing()
                || !RCConfigManager.getInstance().isAppOpenAdsEnable(placementId)) {
            return false;
        }
        // 0 (not set) means no limit
        int times = RCConfigManager.getInstance().getAppOpenAdsTimes(placementId);
        if (times > 0 && showTimes >= times) {
            return false;
        }
        long intervalMillis = RCConfigManager.getInstance().getAppOpenAdsInterval(placementId) * 1000L;
        if (lastShowTime > 0 && System.currentTimeMillis() - lastShowTime < intervalMillis) {
            return false;
        }
        return isAppOpenAdsAvailable();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the 0→1 step, the first Activity
        // started after a background, sets the flag.
        if (startedActivities++ == 0) {
            comingToForeground = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // the SDK's current context (the Activity full-screen ads show over) follows the app
        AdSdkImpl.getInstance(activity);
        // The flag is cleared before the check, so a failed check is not retried on later resumes
        // until the app leaves and returns.
        if (comingToForeground) {
            comingToForeground = false;
            if (canShowOnForeground(activity)) {
                showAppOpenAds();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero when stops arrive for activities started before
        // registration.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
