/*
 * Implements the SDK as a lazily created, process-wide singleton that holds the host's context
 * and, after initialization, a MainContext used by listener registration and context updates.
 * init2 must run on the main thread. It builds the MainContext, then starts stat tracking,
 * services, install bookkeeping, the unique ID, network monitoring and config loading.
 * Availability checks and show calls first map the public placement ID to its real SSP ID, then
 * pick a source from the bid winner, third-party mediation, Telnono mediation, the DSP cache,
 * special offline and offline ads. Impressions and clicks are reported to the action, SA, Firebase
 * and event logs.
 */
package com.talvirio.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.RevenueTracker;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.bidding.dsp.DspBid;
import com.talvirio.sdk.ads.bidding.event.BidEvent;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.offline.SpecialOfflineManager;
import com.talvirio.sdk.config.AdConfigLoader;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.log.ActionLogReporter;
import com.talvirio.sdk.log.EventLogReporter;
import com.talvirio.sdk.adcache.AdCacheManager;
import com.talvirio.sdk.adcache.MediationManager;
import com.talvirio.sdk.adcache.WaitManager;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.ConnectionListener;
import com.talvirio.sdk.net.util.LogUtils;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPool;
import com.talvirio.sdk.entity.KSAppEntity;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInitListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.salog.SALogManager;
import com.talvirio.sdk.setting.remote.RemoteSettings;
import com.talvirio.sdk.stat.report.StatTracker;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.SpUtils;
import com.talvirio.sdk.utils.TestSuiteLauncher;
import com.talvirio.sdk.utils.UserFeatureHolder;
import com.ralrilor.utils.viewer.ViewerManager;
import com.ralrilor.utils.viewer.ads.adinfo.AdInfo;

public class AdSdkImpl implements AdSdk {

    /**
     * Volatile so that the double-checked locking in getInstance does not hand another thread a
     * partly constructed instance.
     */
    private volatile static AdSdk instance = null;
    /**
     * Context from whichever caller first created the singleton. Every initialization step uses
     * it, while contexts from later calls go to the MainContext instead.
     */
    private Context context;
    /**
     * Stays null until initSdk runs. The listener, context and rewarded-callback methods do
     * nothing while it is null, so such calls made before init2 are lost rather than queued.
     */
    private MainContext mainContext;
    /**
     * Set by stop and never cleared here; once true, getInstance stops forwarding new contexts.
     */
    private boolean stopped = false;
    /**
     * Starts at 1003, becomes 1004 while initWithListener runs, 1005 if that call came from a
     * thread other than the main thread, and 0 once initSdk finishes. Only 0 counts as
     * initialized.
     */
    private volatile int initState = 1003;
    /**
     * Geo value handed to the MainContext in initSdk; nothing in this class changes it.
     */
    private String geo = "KR";
    /**
     * Last status seen by the connection listener. Because it starts at 0, the first report of
     * status 1 counts as a change.
     */
    private int connectionStatus = 0;
    /**
     * Branch chosen by the latest showInterstitial2 call and reported to Firebase: 1 third-party,
     * 2 Telnono, 3 DSP winner, 4 offline, 5 special offline. As an instance field it keeps its
     * value between calls.
     */
    private int showBranch = 0;

    public AdSdkImpl(Context context) {
        this.context = context;
    }

    /**
     * Builds the app entity from the app ID, secret, app name, package name and MAC address, wraps
     * it in a new MainContext and starts the advertising ID lookup in the background. initState
     * becomes 0 before that lookup completes, so the GAID may still be unset when isInitialized
     * first returns true.
     */
    private void initSdk(final Context context, String appId, String secret) {

        Logger.debug("TelnonoAds", Thread.currentThread().getName());
        KSAppEntity appEntity = new KSAppEntity();
        appEntity.setPlatform("android");
        appEntity.setToken(appId);
        appEntity.setAppkey(secret);
        appEntity.setAppName(AppUtils.getAppName(context));
        appEntity.setPackageName(AppUtils.getPackageName(context));
        appEntity.setMac(DeviceUtils.getMacAddress(context));

        mainContext = new MainContext(context, appEntity);
        mainContext.setGeo(geo);
        final MainContext finalMainContext = mainContext;
        fetchGaid(finalMainContext, context);
        Logger.info("TelnonoConcreteSdk", "setGeo------->" + geo);
        initState = 0;
    }

    /**
     * Reads the Google advertising ID on the work pool and stores it on the MainContext's app
     * info, so the calling thread does not wait for it.
     */
    private void fetchGaid(final MainContext mainContext, final Context context) {
        Runnable fetchGaidTask = new Runnable() {
            @Override
            public void run() {
                Logger.info("TelnonoAds", Thread.currentThread().getName());
                String gaid = DeviceUtils.getGoogleAdvertisingID(context);
                mainContext.getAppInfo().setGaid(gaid);
                Log.i("TelnonoAds", "gaid:" + gaid);
            }
        };
        ThreadPool.getWorkPool().submit(fetchGaidTask);
    }

    /**
     * Double-checked locking creates the instance once, and the context given on that first call
     * is the one initialization uses. Each call, unless stopped, also forwards its context: an
     * Application goes to setApplicationContext and any other context to setContext, and both are
     * ignored until mainContext exists.
     */
    public static AdSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (AdSdkImpl.class) {
                if (instance == null) {
                    instance = new AdSdkImpl(context);
                }
            }
        }
        if (instance != null && !instance.isStopped()) {
            if (context instanceof Application) {
                instance.setApplicationContext(context);
            } else {
                instance.setContext(context);
            }
        }
        return instance;
    }

    /**
     * 初始化各类服务
     */
    private void initServices() {
        // Sets up the Firebase logger and the remote config singletons, which isAdAvailable and
        // the show paths call later.
        FirebaseLog.getInstance().init(context);
        RCConfigManager.getInstance().init(context);
    }

    /**
     * 初始化debug相关
     */
    private void initDebugAndConnect() {
        SdkLimitManager.getInstance().setContext(context);
        Log.w(SdkConstants.TAG, "DebugMode : " + Telnono.getInstance().getTelnonoOptions().isDebug());
        Log.w(SdkConstants.TAG, "TestMode : " + Telnono.getInstance().getTelnonoOptions().isTestMode());

        /** start check connection status **/
        NetworkUtils.registerConnectionListener(context, new ConnectionListener() {
            @Override
            public void onConnectionChanged(int status) {
                AdLogger.info("TelnonoConcreteSdkconnect change listener status:" + status);
                // Acts only on a change into status 1. With a previous status of 0 and a new one
                // of 1, pending postbacks are sent and pending offline loads retried, while a
                // repeated 1 does nothing.
                if (status == 1 && connectionStatus != 1) {
                    OfflineAdManager.getInstance().checkAndPostback();
                    OfflineAdManager.getInstance().retryPendingLoads();
                }
                // Recorded after the check so that the next callback compares against this status.
                connectionStatus = status;
            }
        });

    }

    /**
     * 存储当前时间为首次安装时间
     */
    private void saveFirstInstallTime() {
        // Runs on the single pool. The value is written only while the stored string is empty, so
        // the first recorded time survives later inits; it is saved as the decimal string of
        // System.currentTimeMillis.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String firstInstallTImeKey = SdkConstants.FIRST_INSTALL_TIME_KEY;
                String firstInstallTIme = SpUtils.getString(context, firstInstallTImeKey, "");
                if (TextUtils.isEmpty(firstInstallTIme)) {
                    long time = System.currentTimeMillis();
                    SpUtils.putString2(context, firstInstallTImeKey, "" + time);
                }
            }
        };
        ThreadPool.getSinglePool().submit(task);
    }

    /**
     * 存储referrer安装信息
     */
    private void saveInstallReferrer() {
        DeviceUtils.saveInstallReferrer(context);
    }

    /**
     * 初始化唯一ID
     */
    private void initUniqueId() {
        // Runs synchronously on the init thread. An ID is generated and saved only when none is
        // stored, so later inits reuse the stored ID before handing it to UserFeatureHolder.
        String key = SdkConstants.UNIQUE_ID_KEY;
        String userId = SpUtils.getString(context, key, "");
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceUtils.generateUniqueId();
            SpUtils.putString2(context, key, userId);
        }
        UserFeatureHolder.setUserId(userId);
    }

    /**
     * Needs mainContext, so it has to run after initSdk.
     */
    private void startStatTracking() {
        StatTracker.getInstance(mainContext).start();
    }

    @Override
    public void release() {

    }

    @Override
    public void setApplicationContext(Context applicationContext) {
        // Before initialization there is no MainContext, so the context is dropped rather than
        // kept for later.
        if (mainContext != null) {
            mainContext.setApplicationContext(applicationContext);
        }
    }

    @Override
    public void setContext(Context context) {
        if (mainContext != null) {
            mainContext.setContext(context);
        }
    }

    @Override
    public void onAdImpression(NoxAd ad) {
        // Only ads with a non-empty placement ID are reported at all.
        if (ad != null && !TextUtils.isEmpty(ad.getPlacementId())) {
            String placementId = ad.getPlacementId();
            // For ad type 2 the impression is reported once per ad ID. A missing ID or one already
            // marked as shown returns early; otherwise the ID is marked before reporting, so a
            // second call for the same ad reports nothing.
            if (AdPlacementManager.getInstance().getPlacement(placementId).getAdType().intValue() == 2) {
                // Native广告记录唯一标识已上报，多广告处理
                String adId = ad.getAdId();
                if (TextUtils.isEmpty(adId)) {
                    return;
                }
                boolean isAdShowed = AdPlacementManager.getInstance().getNativeShowedState(adId);
                if (isAdShowed) {
                    return;
                }
                AdPlacementManager.getInstance().changeNativeSourceShowedState(adId, true);
            }
            // 报告展示
            ActionLogReporter.getInstance().reportAction(2001, ad);

            // SA展示上报
            SALogManager.getInstance().recordImpression(placementId);
        }
    }

    @Override
    public void onAdClickOpen(NoxAd ad, OnAdClickOpenListener listener) {
        // Reports the click with action code 2002 and counts it for the placement in the SA log;
        // ads without a placement ID are ignored.
        if (ad != null && !TextUtils.isEmpty(ad.getPlacementId())) {
            // 报告点击
            ActionLogReporter.getInstance().reportAction(2002, ad);

            // SA点击上报
            SALogManager.getInstance().recordClick(ad.getPlacementId());
        }
    }

    @Override
    public void onAdClick(NoxAd noxAd) {
        // Same reporting as onAdClickOpen, passing no listener.
        onAdClickOpen(noxAd, null);
    }

    @Override
    public void setAdRevenueListener(OnAdRevenueListener listener) {
        RevenueTracker.getInstance().setRevenueListener(listener);
    }

    @Override
    public void stopAudio(String placementId) {
        MediationManager.getInstance().stopAudio(placementId);
    }

    @Override
    public void showAudio(String placementId, OnAudioShowListener audioListener) {
        MediationManager.getInstance().showAudio(placementId, audioListener);
    }

    @Override
    public boolean isAdAvailable(String placementId) {
        // Computed from the placement ID as passed in, before it is mapped to the real SSP ID, and
        // attached to every tracking event of this check.
        int canNotifyOffline = RCConfigManager.getInstance().isOfflineEnable(placementId) ? 1 : 0;

        FirebaseLog.getInstance().trackAvailable(placementId, "start", canNotifyOffline, "available chek start");
        // Every source below is queried with the mapped ID, including the offline ready reset.
        placementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        //每次获取available时需要，重置一下它的bannerReady
        OfflineAdManager.getInstance().setNotReady(placementId);
        boolean hasAvailable = false;
        // In fetch-all mode a ready ad in either third-party or Telnono mediation counts;
        // otherwise only the one the placement's branch selects is checked. Each later source is
        // consulted only while nothing has been found, so a ready third-party ad, for example,
        // skips the DSP, special offline and offline checks.
        if (RCConfigManager.getInstance().isFetchAll(placementId)) {//by max fetch
            hasAvailable = ThirdSpecialMediationManager.getInstance().hasAvailableAd(placementId) || MediationManager.getInstance().isReady(placementId);
            FirebaseLog.getInstance().trackAvailable(placementId, "max and 200", canNotifyOffline, "fetch all,available:" + hasAvailable);
        } else {//by sdk fetch
            if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placementId)) {//first max
                hasAvailable = ThirdSpecialMediationManager.getInstance().hasAvailableAd(placementId);
                FirebaseLog.getInstance().trackAvailable(placementId, "max", canNotifyOffline, "not fetch all,check max,available:" + hasAvailable);
            } else {//first 200
                hasAvailable = MediationManager.getInstance().isReady(placementId);
                FirebaseLog.getInstance().trackAvailable(placementId, "200", canNotifyOffline, "not fetch all,check 200,available:" + hasAvailable);
            }
        }
        // The DSP cache, special offline and offline ads are fallbacks tried in that order.
        if (!hasAvailable) {//check dsp cache
            hasAvailable = BiddingManager.getInstance().checkCachedOrPreload(placementId);
            FirebaseLog.getInstance().trackAvailable(placementId, "dsp", canNotifyOffline, "check dsp,available:" + hasAvailable);
            AdLogger.info("[Bidding] has available true,dsp or max already cached.");
        }
        if (!hasAvailable) {
            hasAvailable = SpecialOfflineManager.getInstance().isAdAvailable(placementId);
            FirebaseLog.getInstance().trackAvailable(placementId, "special offline", canNotifyOffline, "check special offline,available:" + hasAvailable);
        }
        if (!hasAvailable) {
            hasAvailable = OfflineAdManager.getInstance().isReady(placementId);
            FirebaseLog.getInstance().trackAvailable(placementId, "offline", canNotifyOffline, "check offline,available:" + hasAvailable);
        }
        // A start event and an end event bracket each check, with one event in between for each
        // source actually consulted.
        FirebaseLog.getInstance().trackAvailable(placementId, "end", canNotifyOffline, "available:" + hasAvailable);
        return hasAvailable;
    }

    @Override
    public void registerBannerListener(String placementId, OnBannerShowListener listener) {
        // Registration before init2 is dropped, not queued.
        if (mainContext == null) {
            return;
        }
        mainContext.registerBannerShowListener(placementId, listener);
    }

    @Override
    public void removeBannerListener(String placementId) {
        if (mainContext == null) {
            return;
        }
        mainContext.removeBannerShowListener(placementId);
    }

    @Override
    public boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void stop() {
        // Does not undo initialization: initState and mainContext are left as they are, so
        // isInitialized still returns true afterwards.
        this.stopped = true;
        if (mainContext != null) {
            mainContext.stopSetContext();
        }
    }

    @Override
    public String getVersion() {
        // Keep in step with getVersionCode, which returns the same digits joined into one number.
        return "4.2.3.4";
    }

    @Override
    public void removeAudioListener(String placementId) {
        MediationManager.getInstance().playAudio(placementId);
    }


    @Override
    public void releaseAd(String placementId) {
        // Clears the cached ad under the placement ID as given, without mapping it to the real SSP
        // ID, then notifies the limit manager.
        AdCacheManager.getInstance().clearCache(placementId);
        SdkLimitManager.getInstance().postRequest(placementId);
    }

    @Override
    public boolean isInitialized() {
        // Needs both a MainContext and state 0; initSdk sets mainContext just before it sets
        // initState to 0.
        if (mainContext == null) {
            return false;
        } else {
            return initState == 0;
        }
    }

    @Override
    public int getVersionCode() {
        return 4234;
    }

    @Override
    public void preparePlacement(String placementId) {
        getPlacementAdType(placementId);
    }

    public void getPlacementAdType(String placementId) {
        // Maps to the real SSP ID before the placement lookup, as the show paths do.
        placementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        int adType = AdPlacementManager.getInstance().getPlacement(placementId).getAdType();
    }

    @Override
    public void registerNativeListener(String placementId, OnNativeShowListener listener) {
        if (mainContext == null) {
            return;
        }
        mainContext.registerTemplateNativeListener(placementId, listener);
    }

    @Override
    public void removeNativeListener(String placementId) {
        if (mainContext == null) {
            return;
        }
        mainContext.removeTemplateNativeListener(placementId);
    }

    @Override
    public void removeWaitListener(String placementId) {
        // Maps the ID the same way waitForAd does, so the cancel reaches the listener registered
        // under the real SSP ID.
        String realPlacementID = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        WaitManager.getInstance().cancelWaiting(realPlacementID);
    }

    @Override
    public void init2(final String appId, final String secret) {
        // Same as initWithListener with no listener, so the caller is told nothing of the outcome.
        initWithListener(appId, secret, null);
    }

    /**
     * Uses initState to guard against repeat calls: 0 reports success at once, 1004 reports that
     * init is running, and any other state starts initialization. A call from a thread other than
     * the main thread sets 1005 and returns; since 1005 is neither 0 nor 1004, a later call on the
     * main thread can still initialize.
     */
    public void initWithListener(final String appId, final String secret, final OnInitListener listener) {

        if (initState == 0) {
            if (listener != null) {
                listener.onSuccessful();
            }
        } else if (initState == 1004) {
            if (listener != null) {
                listener.onFailed(-1, "init is running");
            }
        } else {
            initState = 1004;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                initState = 1005;
                if (listener != null) {
                    listener.onFailed(-1, "init is running");
                }
                LogUtils.logError("You must call init on Main Thread!");
                return;
            }
            // initSdk runs first because startStatTracking passes the MainContext it builds.
            initSdk(context, appId, secret);
            startStatTracking();
            initServices();
            saveFirstInstallTime();
            saveInstallReferrer();
            initUniqueId();
            initDebugAndConnect();
            TestSuiteLauncher.checkAndLaunchTestSuite(context);
            RCConfigManager.getInstance().getRTAConfig();
            AdConfigLoader.getInstance().loadConfig(context, null);
        }

    }

    @Override
    public void setTestServer(boolean isTestServer) {
        // Only true switches the config and action-log endpoints. False leaves whatever values are
        // set, so it does not switch them back.
        if (isTestServer) {
            RemoteSettings.configInfoUrl = "POST:http://ssp.mediation.example/ssp/ws/sdk/ad/config/info";
            RemoteSettings.actionLogUrl = "POST:http://ssp.mediation.example/ssp/ws/sdk/mediation/action/log/v1_3";
        }

    }

    @Override
    public void setRewardedCallbackSupport(boolean enable, String callbackInfo) {
        // Ignored before initialization, like the listener registrations.
        if (mainContext == null) {
            return;
        }
        mainContext.getRewardedContext().setCallbackSupport(enable, callbackInfo);
    }

    /**
     * 激励视频信息展示
     */
    @Override
    public void showRewardedVideo(String placementId, final OnRewardedVideoShowListener showListener) {

        // Special offline takes precedence over any bid winner when consumeAvailability returns
        // true. It receives the caller's listener directly, so the wrapper's click tracking does
        // not apply to it.
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        if (SpecialOfflineManager.getInstance().consumeAvailability(realPlacementId)) {
            SpecialOfflineManager.getInstance().showRewardedVideoAd(realPlacementId, showListener);
        } else {
            // Wraps the caller's listener so that every callback tolerates a null listener and a
            // click also goes to adjustTrackClick before being forwarded.
            final OnRewardedVideoShowListener rewardedVideoShowListener = new OnRewardedVideoShowListener() {
                @Override
                public void onRewardedVideoFinish() {
                    if (showListener != null) {
                        showListener.onRewardedVideoFinish();
                    }
                }

                @Override
                public void onRewardedVideoClose() {
                    if (showListener != null) {
                        showListener.onRewardedVideoClose();
                    }
                }

                @Override
                public void onRewardedVideoError(int errorCode, String errorMsg) {
                    if (showListener != null) {
                        showListener.onRewardedVideoError(errorCode, errorMsg);
                    }
                }

                @Override
                public void onRewardedVideoStart() {
                    if (showListener != null) {
                        showListener.onRewardedVideoStart();
                    }
                }

                @Override
                public void onRewardedVideoClick() {
                    FirebaseLog.getInstance().adjustTrackClick();
                    if (showListener != null) {
                        showListener.onRewardedVideoClick();
                    }
                }

                @Override
                public void onRewardedVideoRewarded(String errorMsg) {
                    if (showListener != null) {
                        showListener.onRewardedVideoRewarded(errorMsg);
                    }
                }

                @Override
                public void onRewardedVideoPlaying() {
                    if (showListener != null) {
                        showListener.onRewardedVideoPlaying();
                    }
                }
            };

            // The winner's source name decides the path. A named winner other than DSP is reported
            // and shown at once, while an empty or DSP winner goes through local selection.
            BidEvent bidEvent = BiddingManager.getInstance().getWinner(realPlacementId);
            String winner = bidEvent.getSourceName();
            // An empty winner, or a DSP winner, falls back to local selection. Third-party
            // mediation is used when it has an ad; otherwise the ad is shown through Telnono
            // mediation.
            if (TextUtils.isEmpty(winner) || "TelnonoDsp".equals(winner)) {
                if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(realPlacementId) && ThirdSpecialMediationManager.getInstance().hasAvailableAd(realPlacementId)) {
                    winner = ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd(realPlacementId).getNetworkSourceName();
                    ThirdSpecialMediationManager.getInstance().showRewardedVideoAd(realPlacementId, rewardedVideoShowListener);
                } else {
                    winner = "Telnono";
                    MediationManager.getInstance().showRewardedVideo(realPlacementId, rewardedVideoShowListener);
                }
            } else {
                // Reported before showing; the early return below keeps the event from being
                // reported a second time.
                FirebaseLog.getInstance().trackBidEvent(bidEvent);
                EventLogReporter.getInstance().reportEvent(bidEvent);
                // Any winner other than Telnono is shown through third-party mediation.
                if ("Telnono".equals(winner)) {
                    MediationManager.getInstance().showRewardedVideo(realPlacementId, rewardedVideoShowListener);
                } else {
                    // 第三方广告展示
                    ThirdSpecialMediationManager.getInstance().showRewardedVideoAd(realPlacementId, rewardedVideoShowListener);
                }
                return;
            }

            // After local selection the event carries the source actually chosen, for example
            // Telnono when third-party mediation had no ad, and is reported once.
            bidEvent.setSourceName(winner);
            FirebaseLog.getInstance().trackBidEvent(bidEvent);
            EventLogReporter.getInstance().reportEvent(bidEvent);
        }
    }

    /**
     * 展示插屏
     */
    @Override
    public void showInterstitial2(String placementId, final OnInterstitialShowListener showListener) {
        // Every lookup and show below uses the real SSP ID, and the wrapper captures it for its
        // reports.
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);

        // Adds bid reporting around the caller's listener. Impressions are sent as event type 2
        // and clicks as type 3, using the placement's bid result, before the caller is notified.
        final OnInterstitialShowListener interstitialShowListener = new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {

                BidEvent bidEvent = BiddingManager.getInstance().getBidResult(realPlacementId);
                // Catching both Exception and Error keeps a failed lookup of the showing ad's
                // package from stopping the report and the callback.
                try {
                    AdInfo adInfo = ViewerManager.getShowingAdInfo();
                    if (adInfo != null) {
                        bidEvent.setPkgName(adInfo.getPkgName());
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                bidEvent.setEventType(2);
                FirebaseLog.getInstance().trackBidEvent(bidEvent);

                EventLogReporter.getInstance().reportEvent(bidEvent);

                if (showListener != null) {
                    showListener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialClick() {
                BidEvent bidEvent = BiddingManager.getInstance().getBidResult(realPlacementId);
                bidEvent.setEventType(3);
                FirebaseLog.getInstance().trackBidEvent(bidEvent);
                EventLogReporter.getInstance().reportEvent(bidEvent);
                FirebaseLog.getInstance().adjustTrackClick();

                if (showListener != null) {
                    showListener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String errorMessage) {
                if (showListener != null) {
                    showListener.onInterstitialError(errorCode, errorMessage);
                }
            }

            @Override
            public void onInterstitialClose() {
                if (showListener != null) {
                    showListener.onInterstitialClose();
                }
            }
        };

        // An empty source name means there is no bid winner; a non-empty one goes straight to that
        // source.
        final BidEvent bidEvent = BiddingManager.getInstance().getWinner(realPlacementId);
        String sourcename = bidEvent.getSourceName();

        // With no bid winner, sources are tried in this order: third-party mediation, Telnono
        // mediation, DSP cache, special offline, then offline banner. If none is ready, nothing is
        // shown and no callback is made.
        if (TextUtils.isEmpty(sourcename)) {// no bid winner, pick an available source
            if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(realPlacementId) && ThirdSpecialMediationManager.getInstance().hasAvailableAd(realPlacementId)) {
                sourcename = ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd(realPlacementId).getNetworkSourceName();
                showBranch = 1;
                ThirdSpecialMediationManager.getInstance().showInterstitial(realPlacementId, interstitialShowListener);
            } else if (MediationManager.getInstance().isReady(realPlacementId)) {
                sourcename = "Telnono";
                showBranch = 2;
                MediationManager.getInstance().showInterstitial(realPlacementId, interstitialShowListener);
            } else if (BiddingManager.getInstance().checkCachedOrPreload(realPlacementId)) {
                sourcename = "TelnonoDsp";
                BiddingManager.getInstance().showInterstitial(realPlacementId, interstitialShowListener);
            } else if (SpecialOfflineManager.getInstance().consumeAvailability(realPlacementId)) {
                // The special offline and offline branches pass the caller's listener without the
                // wrapper, so those shows produce no bid impression or click events.
                showBranch = 5;
                SpecialOfflineManager.getInstance().showInterstitialAd(realPlacementId, showListener);
            } else if (OfflineAdManager.getInstance().isMarkedReady(realPlacementId)) {
                showBranch = 4;
                OfflineAdManager.getInstance().showInterstitial(realPlacementId, showListener);
            }
            FirebaseLog.getInstance().trackShowBranch(realPlacementId, showBranch);
        } else {// report result and show
            FirebaseLog.getInstance().trackBidEvent(bidEvent);
            EventLogReporter.getInstance().reportEvent(bidEvent);
            if ("TelnonoDsp".equals(sourcename)) {
                showBranch = 3;
                // When the winning bid's data is a DspBid, that exact bid is shown; otherwise the
                // show by placement ID alone is used.
                Object bidDataObject = bidEvent.getBidData();
                if (bidDataObject instanceof DspBid) {
                    DspBid dspBid = (DspBid) bidDataObject;
                    BiddingManager.getInstance().showInterstitialWithResult(realPlacementId, dspBid, interstitialShowListener);
                } else {
                    BiddingManager.getInstance().showInterstitial(realPlacementId, interstitialShowListener);
                }
            } else if ("Telnono".equals(sourcename)) {
                showBranch = 2;
                MediationManager.getInstance().showInterstitial(realPlacementId, interstitialShowListener);
            } else {
                showBranch = 1;
                ThirdSpecialMediationManager.getInstance().showInterstitial(realPlacementId, interstitialShowListener);
            }
            // Returning here keeps the winner's event from being reported twice.
            return;
        }
        // Reported with the locally chosen source. When nothing was ready, or an offline branch
        // ran, the name stays empty.
        bidEvent.setSourceName(sourcename);
        FirebaseLog.getInstance().trackBidEvent(bidEvent);
        EventLogReporter.getInstance().reportEvent(bidEvent);
    }

    @Override
    public void waitForAd(String placementId, OnWaitListener onWaitListener) {
        // Listeners are keyed by the real SSP ID, matching removeWaitListener.
        String finalPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        WaitManager.getInstance().addWaitListener(finalPlacementId, onWaitListener);
    }

}
