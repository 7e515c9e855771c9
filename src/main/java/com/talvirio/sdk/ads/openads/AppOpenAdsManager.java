/*
 * Sets up and shows app-open ads. Each init method checks the credentials, starts Firebase and the
 * Telnono SDK, then passes the placement and settings to AppOpenAdsManagerHelper. The other
 * methods delegate to that helper. The isInit flag is shared by both init methods, so only the
 * first call to either one takes effect. showAppOpenAds wraps the caller's callback so that the
 * helper drops it again when the ad closes.
 */
package com.talvirio.sdk.ads.openads;

import android.app.Application;
import android.text.TextUtils;

import com.talvirio.sdk.AppOpenAds;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.net.util.LogUtils;
import com.talvirio.sdk.export.listener.AppOpenAdCallback;
import com.talvirio.sdk.export.listener.AppOpenAdShowEnable;
import com.talvirio.sdk.log.AdLogger;
import com.google.firebase.FirebaseApp;
import com.telnono.utils.process.ProcessUtils;

public class AppOpenAdsManager {
    /**
     * Created lazily on the first getInstance call and kept in a public static field.
     */
    public static AppOpenAdsManager instance;

    public static AppOpenAdsManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdsManager();
        }
        return instance;
    }

    /**
     * Changed only through setFullScreenAdShowing and read by isFullScreenAdShowing; ad events in
     * this class never update it.
     */
    private boolean isShowingAd = false;
    /**
     * Shared by init and initSingleProcess, so whichever runs first wins and any later call to
     * either only logs and returns.
     */
    private boolean isInit = false;

    /**
     * Unlike init, this always starts Firebase and Telnono without checking which process it runs
     * in, then uses the helper's single-process setup.
     */
    public void initSingleProcess(Application application, String placementId, String token, String appKey, AppOpenAds.AppOpenAdsSettings adsSettings, AppOpenAdCallback appOpenAdCallback) {
        if (isInit) {
            AdLogger.log("telnono", "initSingleProcess has called");
            return;
        }
        // Set before validation, so a call that throws below still leaves the manager marked
        // initialized, and later calls return early.
        isInit =true;

        // Only token and appKey are checked; placementId is passed on to the helper unchecked.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(appKey)) {
            LogUtils.fail("placementId/token/appKey can not be null");
            // Throwing null raises a NullPointerException in the caller.
            throw null;
        }

        FirebaseApp.initializeApp(application);
        Telnono.getInstance().init(application, token, appKey);
        AppOpenAdsManagerHelper.getInstance().initAppOpenAdsSingleProcess(application, placementId, adsSettings, appOpenAdCallback);
    }



    public void init(Application application, String placementId, String token, String appKey, AppOpenAds.AppOpenAdsSettings adsSettings, AppOpenAdCallback appOpenAdCallback) {
        if (isInit) {
            AdLogger.log("telnono", "init has called");
            return;
        }
        isInit = true;

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(appKey)) {
            LogUtils.fail("placementId/token/appKey can not be null");
            throw null;
        }

        // In the main process Telnono starts without Firebase here. In other processes both start
        // only when the settings are non-null and enable multi-process support, otherwise neither
        // starts. The helper is still called in every process.
        if (ProcessUtils.isMainProcess(application)) {
            AdLogger.log("telnono", "init main process");
            Telnono.getInstance().init(application, token, appKey);
        } else {
            if (adsSettings != null && adsSettings.isSupportMultiProcess()) {
                AdLogger.log("telnono", "init multi process");
                FirebaseApp.initializeApp(application);
                Telnono.getInstance().init(application, token, appKey);
            }

        }




        AppOpenAdsManagerHelper.getInstance().initAppOpenAds(application, placementId, adsSettings, appOpenAdCallback);
    }

    public void setAppOpenAdsEnable(boolean enable) {
        AppOpenAdsManagerHelper.getInstance().setAppOpenAdsEnable(enable);
    }

    public void setAppOpenAdsEnable(AppOpenAdShowEnable enable) {
        AppOpenAdsManagerHelper.getInstance().setAppOpenAdsEnable(enable);
    }

    public boolean isFullScreenAdShowing() {
        return isShowingAd;
    }

    public void showAppOpenAds(final AppOpenAdCallback callback) {
        // Replaces any callback set earlier with a wrapper that forwards each event to callback
        // only when callback is non-null.
        AppOpenAdsManagerHelper.getInstance().setAppOpenAdCallback(new AppOpenAdCallback() {
            @Override
            public void onAdShowError(int code, String message) {
                if (callback != null) {
                    callback.onAdShowError(code, message);
                }
            }

            @Override
            public void onAdWillShow() {
                if (callback != null) {
                    callback.onAdWillShow();
                }
            }

            @Override
            public void onAdImpression() {
                if (callback != null) {
                    callback.onAdImpression();
                }
            }

            @Override
            public void onAdClick() {
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onAdClosed() {
                // The wrapper detaches itself before forwarding the close, so it serves a single
                // display.
                AppOpenAdsManagerHelper.getInstance().removeAppOpenAdCallback();
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        });
        // The show request comes after the wrapper is installed, so the wrapper is in place before
        // the show begins.
        AppOpenAdsManagerHelper.getInstance().showAppOpenAds();
    }

    /**
     * Overwrites any wrapper that showAppOpenAds installed, along with the caller callback it
     * forwards to.
     */
    public void setAppOpenAdCallback(AppOpenAdCallback appOpenAdCallback) {
        AppOpenAdsManagerHelper.getInstance().setAppOpenAdCallback(appOpenAdCallback);
    }

    public boolean isAppOpenAdsAvailable() {
        return AppOpenAdsManagerHelper.getInstance().isAppOpenAdsAvailable();
    }

    public void setFullScreenAdShowing(boolean full) {
        isShowingAd = full;
    }

    public void closeAppOpenAds(String activityName) {
    }
}
