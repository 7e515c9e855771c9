/*
 * Manages one offline ad per placement: it fetches the ad through the bid context, writes the ad
 * markup to a per-placement cache directory, and downloads the resources the ad needs. For HTML
 * ads those are the preload urls in a meta tag; for VAST ads they are the media file and companion
 * image. Later it shows the ad from disk as a banner WebView, an interstitial activity or a VAST
 * player. requestOfflineAd moves work to the thread pool, where startOfflineAd records the
 * request, checks remote config, network and cache, and then either loads a new ad or checks the
 * cached one for expiry. Failed loads and failed downloads go through retryLoadAd, which reposts
 * the load on the main handler with a doubling delay. Impressions and clicks seen without network
 * are stored through OfflineAdDataManager, and checkAndPostback sends tracking for the counts
 * stored with each entry.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.c.CacheCallback;
import com.talvirio.sdk.ads.c.CacheManager;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.web.CachedWebResult;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.ads.web.DspHtmlWebViewFactory;
import com.talvirio.sdk.ads.web.OfflineAdShowListener;
import com.talvirio.sdk.ads.web.PostBackContext;
import com.talvirio.sdk.ads.web.WebViewCallback;
import com.talvirio.sdk.ads.web.database.OfflineAdDataManager;
import com.talvirio.sdk.ads.web.database.OfflineAdEntry;
import com.talvirio.sdk.agreement.AgreementAdSize;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementParseListener;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.VideoAdCompanionAdEntity;
import com.talvirio.sdk.agreement.vast.VideoAdMediaFileEntity;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.net.util.DensityUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPool;
import com.talvirio.sdk.net.util.UrlHasher;
import com.talvirio.sdk.entity.BaseOfflineAd;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKDeviceEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.MmkvStore;
import com.talvirio.sdk.utils.StringListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfflineAdManager {

    /**
     * Maps to the integer ad types that startOfflineAd passes down the load path: BANNER is 1,
     * NATIVE is 4, INTERSTITIAL is 3 and REWARD is 5.
     */
    public enum AdFormat {
        BANNER,
        NATIVE,
        INTERSTITIAL,
        REWARD
    }

    private static final String ADMOBI_TAG = "[OfflineAdManager] ";

    /**
     * The shared instance, created lazily by getInstance without synchronization.
     */
    private static OfflineAdManager instance;
    /**
     * Maps each HTML preload url to whether its download succeeded. Its size is the number of
     * downloads cacheHtmlResource waits for before it reports a result, and this count covers urls
     * from every placement added since the last reset.
     */
    private Map<String, Boolean> preLoadStatus;
    /**
     * While false, preloadHtml registers each preload url in preLoadStatus. The constructor and
     * getInstance set it to false.
     */
    private boolean preLoadFinished;
    /**
     * Maps each HTML preload url to its cached file path. It is passed as the extra params of the
     * success result.
     */
    private Map<String, String> htmlUrlToPath;
    /**
     * Maps a placement to true while a load is in flight. isLoading reads it so that
     * retryPendingLoads does not start a second load for the same placement.
     */
    private Map<String, Boolean> loadingStatus;
    /**
     * Holds the last requested type and size per placement, keyed by placement id, so that
     * retryPendingLoads can repeat requests that have no usable cache.
     */
    private Map<String, OfflineAdConfig> retryRequests;
    private Handler mainHandler;
    /**
     * Holds the last retry delay in seconds per placement. scheduleRetry doubles it, and
     * resetLoading removes it so the next retry starts again at 2 seconds.
     */
    private Map<String, Integer> retryTimes;
    /**
     * Holds the cached paths of HTML preload downloads in the order they were started. They are
     * joined into the success result's url field.
     */
    private List<String> cachedFilePaths;
    /**
     * Counts finished HTML downloads across all placements. It is compared against
     * preLoadStatus.size() and set back to zero when a result is reported.
     */
    int completedCount;
    /**
     * Maps each VAST resource url to its cached path. It accumulates across calls and is passed as
     * the extra params of the success result.
     */
    private Map<String, String> vastUrlToPath;
    /**
     * Holds each VAST resource url once, in first-seen order. It is paired by position with
     * vastCachedPaths.
     */
    private List<String> vastUrls;
    private List<String> vastCachedPaths;
    /**
     * Set to true by isReady when a cached ad is available. showBanner and showInterstitial remove
     * the entry, so the ready mark covers one show.
     */
    private Map<String, Boolean> bannerReady;

    /**
     * Holds the wrapped interstitial listener per placement. The VAST show callbacks look the
     * listener up here on each event rather than capturing it.
     */
    private Map<String, OnInterstitialShowListener> interstitialListeners;

    public OfflineAdManager() {
        preLoadStatus = new HashMap<>();
        htmlUrlToPath = new HashMap<>();
        cachedFilePaths = new ArrayList<>();
        preLoadFinished = false;
        new Handler(Looper.getMainLooper());
        loadingStatus = new HashMap<>();
        retryRequests = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        retryTimes = new HashMap<>();
        completedCount = 0;
        vastUrlToPath = new HashMap<>();
        vastUrls = new ArrayList<>();
        vastCachedPaths = new ArrayList<>();
        bannerReady = new HashMap<>();

        interstitialListeners = new HashMap<>();
    }


    /**
     * Returns the shared instance. Every call after the first also clears the preload url states,
     * the cached HTML path list and all loading flags. As a result, isLoading reports false for
     * every placement until a new load starts.
     */
    public static OfflineAdManager getInstance(){
        if(instance == null){
            instance = new OfflineAdManager();
        }else{
            instance.preLoadStatus.clear();
            instance.preLoadFinished = false;
            instance.cachedFilePaths.clear();
            instance.cachedFilePaths.clear();
            instance.loadingStatus.clear();
        }
        return instance;
    }

    /**
     * Runs the tracking stored for every offline entry. Entries are read on the calling thread,
     * and the requests are sent on the thread pool. Each stored count is cleared in the store
     * before its requests go out, so a later call does not send the same count again.
     */
    public synchronized void checkAndPostback() {
        PostBackContext postBackContext = (PostBackContext) ContextProxy.getNoxContext("aiad_postback_context");
        if (postBackContext == null){
            return;
        }
        // The entry list is fixed here, before the task runs, so entries written after this call
        // are left for the next call.
        List<OfflineAdEntry> configs = OfflineAdDataManager.getInstance().findAllOfflineData();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (configs != null && configs.size() > 0) {
                    for (OfflineAdEntry config : configs) {
                        int impCallbackTimes = config.getImpCallbackTimes();
                        int clickCallbackTimes = config.getClickCallbackTimes();
                        AdLogger.log(ADMOBI_TAG + "work for pid:" + config.getPid() + ",checkAndPostbackTracking impTimes:" + impCallbackTimes + ",clickTimes:" + clickCallbackTimes);
                        // With an impression count of 3 and track links "a,b", the loop below
                        // sends the notice link and the list [a, b] three times each. If the track
                        // links are empty, nothing is sent, not even the notice link, but the
                        // count has still been reset.
                        if (impCallbackTimes > 0){
                            OfflineAdDataManager.getInstance().resetImpTrackTimes(config.getPid());
                            String impTrackLinks = config.getImpTrackLinks();
                            String impNoticeLink = config.getImpNoticeLink();

                            if (!TextUtils.isEmpty(impTrackLinks)) {
                                String[] split = impTrackLinks.split(",");
                                // Each pass sends the notice link once and the whole comma-split
                                // track list once, then logs a delayed impression.
                                for (int i = 0; i < impCallbackTimes; i++) {
                                    postBackContext.postbackTracking(impNoticeLink);
                                    postBackContext.postbackTracking(Arrays.asList(split));

                                    FirebaseLog.getInstance().trackOfflineImpTracking(config.getPid(), "delaytime");
                                }
                            }
                        }
                        // Handles clicks the same way as impressions, but without a notice link:
                        // the count is reset first, then the split click links are sent once per
                        // stored click.
                        if (clickCallbackTimes > 0){
                            OfflineAdDataManager.getInstance().resetClickTrackTimes(config.getPid());
                            String clickTrackLinks = config.getClickTrackLinks();
                            if (!TextUtils.isEmpty(clickTrackLinks)) {
                                String[] split = clickTrackLinks.split(",");
                                for (int i = 0; i < clickCallbackTimes; i++) {
                                    postBackContext.postbackTracking(Arrays.asList(split));
                                    FirebaseLog.getInstance().trackOfflineClickTracking(config.getPid(), "delaytime");
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns at once; startOfflineAd runs later on a pool thread, so its checks, its request
     * record and its load never run on the caller's thread.
     */
    public void requestOfflineAd(AdFormat adFormat, AdSize adSize, String placementId){
        AdLogger.log(ADMOBI_TAG + "get offline ad process:" + Process.myPid());
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                OfflineAdManager.this.startOfflineAd(adFormat, adSize, placementId);
            }
        });
    }

    /**
     * Sends only the entry's impression notice link. Its track links are not sent here. Nothing is
     * sent if the postback context is absent or the link is empty.
     */
    public void postbackImpression(BaseOfflineAd ad) {
        PostBackContext postBackContext = (PostBackContext) ContextProxy.getNoxContext("aiad_postback_context");
        if (postBackContext == null){
            return;
        }
        String impNoticeLink = ad.getImpNoticeLink();
        if (!TextUtils.isEmpty(impNoticeLink)) {
            postBackContext.postbackTracking(impNoticeLink);
        }
    }

    public void clearInterstitialListener(String placementId) {
        AdLogger.log(ADMOBI_TAG + "clear interstitial show listener pid:" + placementId);
        interstitialListeners.remove(placementId);
    }

    /**
     * Adds a WebView that loads the cached ad markup into the banner view, centered and sized from
     * the stored request size. Errors before the view is added go to onBannerError with code -1.
     * Impressions and clicks are tracked at once when there is network and are stored for later
     * when there is none.
     */
    public void showBanner(String placementId, NoxBannerView noxBannerView, OnBannerShowListener onBannerShowListener) {
        AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineBannerAd show start");
        // Clears the ready mark before any check, so a failed show still needs a new isReady call
        // to mark the placement ready again.
        bannerReady.remove(placementId);
        if (noxBannerView == null) {
            if (onBannerShowListener != null) {
                onBannerShowListener.onBannerError(-1, "noxBannerView is null");
            }
            return;
        }
        final Context context = noxBannerView.getContext();
        if (context == null) {
            if (onBannerShowListener != null) {
                onBannerShowListener.onBannerError(-1, "params null");
            }
            return;
        }
        if (!RCConfigManager.getInstance().isOfflineEnable(placementId)){
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineBannerAd show rc turn off");
            if (onBannerShowListener != null) {
                onBannerShowListener.onBannerError(-1, "ad disable");
            }
            return;
        }
        // Reads the stored entry for this placement. Its cached data path is turned into the ad
        // content by CacheManager.resolvePath, and that content is what the WebView loads.
        final OfflineAdEntry offlineAdEntry = OfflineAdDataManager.getInstance().findByPlacementId(placementId);
        String adDataCachedPath = offlineAdEntry.getAdDataCachedPath();
        final CacheManager cacheManager = CacheManager.getInstance(context);
        final String adContent = cacheManager.resolvePath(adDataCachedPath);
        try {
            // The stored request size is converted from dp to pixels. A stored size of 0 gives 0
            // pixels, which the checks below turn into WRAP_CONTENT.
            int px = (int) DensityUtils.dp2px(noxBannerView.getContext(), offlineAdEntry.getRequestAdWidth());
            int px2 = (int) DensityUtils.dp2px(noxBannerView.getContext(), offlineAdEntry.getRequestAdHeight());
            if (px == 0) {
                px = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            if (px2 == 0) {
                px2 = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            // If the factory returns null, the banner listener receives a "create webview failed"
            // error and no tracking is logged for this show.
            DspHtmlWebView dspHtmlWebView = DspHtmlWebViewFactory.createDspWebView(noxBannerView.getContext(), placementId, "test", "test", true, "show");
            if (dspHtmlWebView == null) {
                if (onBannerShowListener != null) {
                    onBannerShowListener.onBannerError(-1, "create webview failed");
                }
                return;
            }

            FirebaseLog.getInstance().trackOfflineWebShow(placementId);

            // The WebView reports its events through this listener, which adds offline handling
            // before it forwards each event to the banner listener.
            dspHtmlWebView.setOfflineAdShowListener(new OfflineAdShowListener() {
                @Override
                public void onAdImpression() {

                    AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineBannerAd onAdImpression");
                    FirebaseLog.getInstance().trackOfflineInnerShow(placementId);

                    // Without network the impression is recorded through setBannerNotReady. With
                    // network, a realtime impression is logged and, for data types other than 2,
                    // the notice link is sent at once.
                    boolean networkConnected = NetworkUtils.isNetworkConnected(context);
                    if (!networkConnected) {
                        OfflineAdDataManager.getInstance().setBannerNotReady(placementId);
                    } else {
                        FirebaseLog.getInstance().trackOfflineImpTracking(placementId, "realtime");
                        // Data type 2 is the type that cacheAds sends down the VAST parse path.
                        // For it, this branch sends no notice link.
                        if (offlineAdEntry.getDataType() != 2) {
                            postbackImpression(offlineAdEntry);
                        }
                    }

                    if (onBannerShowListener != null) {
                        onBannerShowListener.onBannerImpression();
                    }
                }

                // This callback is handled as a click. Without network the click is stored through
                // clickOfflineAd; with network only a realtime click is logged, and no click links
                // are sent from here.
                @Override
                public void onAdShow(String s) {
                    AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineBannerAd onAdClick");
                    FirebaseLog.getInstance().trackOfflineInnerClick(placementId);

                    boolean networkConnected = NetworkUtils.isNetworkConnected(context);
                    if (!networkConnected) {
                        OfflineAdDataManager.getInstance().clickOfflineAd(placementId);
                    } else {
                        FirebaseLog.getInstance().trackOfflineClickTracking(placementId, "realtime");
                    }

                    if (onBannerShowListener != null) {
                        onBannerShowListener.onBannerClick();
                    }
                }

                @Override
                public void onAdError(int i, String s) {
                    AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineBannerAd onAdError code:" + i + ",message:" + s);
                    if (onBannerShowListener != null) {
                        onBannerShowListener.onBannerError(i, s);
                    }
                }
            });
            // Uses the computed pixel size, or WRAP_CONTENT for a zero dimension, and centers the
            // WebView in the banner.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(px, px2);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            noxBannerView.addView(dspHtmlWebView, layoutParams);
            // Any exception from the steps above, including loadAd, is reported as a single "show
            // exception" error.
            dspHtmlWebView.loadAd(adContent);
        } catch (Exception e) {
            if (onBannerShowListener != null) {
                onBannerShowListener.onBannerError(-1, "show exception");
            }
        }
    }

    /**
     * Replaces any listener already held for the placement. The VAST callbacks in showVastAd read
     * it back through getInterstitialListener.
     */
    public void setInterstitialListener(String placementId, OnInterstitialShowListener onInterstitialShowListener) {
        AdLogger.log(ADMOBI_TAG + "set show listener pid:" + placementId + ",listener:" + onInterstitialShowListener);
        interstitialListeners.put(placementId, onInterstitialShowListener);
    }

    /**
     * Runs the load decision for one placement. It records the request first, and then returns
     * early if remote config, context or network rule out a load. If no usable cache exists it
     * starts a load; otherwise it checks the stored expiry time.
     */
    public void startOfflineAd(AdFormat adFormat, AdSize adSize, String placementId){
        AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",startOfflineAd");
        AdLogger.log(ADMOBI_TAG + "startOfflineAd process:" + Process.myPid());
        // The starting value 4 is always overwritten by the switch below.
        int adType = 4;
        switch (adFormat) {
            case BANNER:
                adType = 1;
                break;
            case NATIVE:
                adType = 4;
                break;
            case INTERSTITIAL:
                adType = 3;
                break;
            case REWARD:
                adType = 5;
                break;
            // None of the four enum constants reaches this default branch.
            default:
                adType = 0;
                break;
        }

        // When offline ads are turned off for this placement, the request is not recorded, so
        // retryPendingLoads will not repeat it.
        if (!RCConfigManager.getInstance().isOfflineEnable(placementId)){
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",startOfflineAd rc turn off");
            return;
        }
        final int finalAdType = adType;
        // The request is recorded before the context and network checks. A request dropped for
        // lack of network can therefore be loaded later by retryPendingLoads, which isReady calls.
        recordRetry(placementId, adType, adSize);
        //1、context is null
        Context context = getContext();
        if (context == null) {
            return;
        }

        //1、network status
        boolean isNetworkOk = NetworkUtils.isNetworkConnected(context);
        if (!isNetworkOk) {
            return;
        }
        //2、local cached ad is available
        if (!isAvailable(placementId, false)) {
            // The availability check passes force as false. isReady passes true for the same
            // placement.
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",startOfflineAd ad not available,load new one");
            //3、load new ad
            loadOfflineAd(finalAdType, adSize, placementId);
        } else {
            // The cache is usable, so no load starts here. refreshCacheIfExpired clears the cache
            // and starts loads again only once the ad has expired and its cache directory is large
            // enough.
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",startOfflineAd ad available,wait for update");
            //4、refresh cache
            long expireTime = OfflineAdDataManager.getInstance().getExpireTime(placementId);
            refreshCacheIfExpired(placementId, expireTime);
        }
    }

    /**
     * Wraps the caller's listener to add logging and offline handling. Impressions and clicks are
     * logged with the current network state, then handled as in the banner path, then forwarded to
     * the caller's listener if one was given.
     */
    private OnInterstitialShowListener createInterstitialListener(
            Context context, String placementId, OfflineAdEntry entry, OnInterstitialShowListener onInterstitialShowListener) {
        return new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd onInterstitialImpression");
                // The logged network flag comes from getContext, while the branch below checks the
                // context that was passed in. Both are derived from the default context in
                // showInterstitial.
                FirebaseLog.getInstance().trackOfflineShow(placementId, NetworkUtils.isNetworkConnected(getContext()) ? 1 : 0);

                boolean networkConnected = NetworkUtils.isNetworkConnected(context);
                if (!networkConnected) {
                    OfflineAdDataManager.getInstance().setBannerNotReady(placementId);
                } else {
                    //直接回传
                    if (entry.getDataType() != 2) {
                        postbackImpression(entry);
                    }
                }

                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialClick() {
                AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd onInterstitialClick");
                FirebaseLog.getInstance().trackOfflineClick(placementId, NetworkUtils.isNetworkConnected(getContext()) ? 1 : 0);

                // An offline click is stored through clickOfflineAd. An online click sends nothing
                // from here.
                boolean networkConnected = NetworkUtils.isNetworkConnected(context);
                if (!networkConnected) {
                    OfflineAdDataManager.getInstance().clickOfflineAd(placementId);
                }

                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialClose() {
                AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd onInterstitialClose");
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String errorMsg) {
                AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd onInterstitialError code:" + errorCode + ",message:" + errorMsg);

                // The code and the message are concatenated with no separator, so code -1 with
                // message "x" is logged as "-1x".
                FirebaseLog.getInstance().trackOfflineShowError(placementId, errorCode + errorMsg);

                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialError(errorCode, errorMsg);
                }
            }
        };
    }

    /**
     * Deletes the placement's cache directory. It first clears every entry of the
     * "offline_file_size_sp" store, for all placements, not only this one. It does nothing if the
     * default context or its Android context is missing.
     */
    public void clearCache(String placementId) {
        BaseContext baseContext = (MainContext) ContextProxy.getDefaultContext();
        if (baseContext == null || baseContext.getContext() == null) {
            return;
        }

        Context context = baseContext.getContext();
        MmkvStore.getInstance(context).clearAll2("offline_file_size_sp");
        CacheManager cacheManager = CacheManager.getInstance(context);
        // Builds the same directory path that cacheAds, cacheHtmlResource and cacheVastResources
        // write into for this placement.
        String cacheRoot = cacheManager.getRootPath() + "Telnono/cache/" + placementId;
        //清理单个占位缓存文件
        cacheManager.deleteDir(cacheRoot);
    }


    /**
     * Shows the cached ad for a placement. Data type 2 is parsed as VAST and played through
     * AgreementManager; any other type is passed as HTML to OfflineInterstitialShowActivity. The
     * wrapped listener is stored before either path starts, so both paths report through it.
     */
    public void showInterstitial(final String placementId, OnInterstitialShowListener onInterstitialShowListener) {
        AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd show start");
        FirebaseLog.getInstance().trackOfflineShowStart(placementId);

        // Consumes the ready mark set by isReady, even if the show then fails.
        bannerReady.remove(placementId);

        BaseContext baseContext = (MainContext) ContextProxy.getDefaultContext();
        if (baseContext == null || baseContext.getContext() == null) {
            FirebaseLog.getInstance().trackOfflineShowError(placementId, "context is null");
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1,"params null");
            }
            return;
        }

        if (!RCConfigManager.getInstance().isOfflineEnable(placementId)){
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",showOfflineInterstitialAd show rc turn off");
            FirebaseLog.getInstance().trackOfflineShowError(placementId, "offline enable false");
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "ad disable");
            }
            return;
        }
        final Context context = baseContext.getContext();
        // The entry's cached data path is resolved to the ad content, which is either VAST markup
        // or HTML depending on the entry's data type.
        final OfflineAdEntry entry = OfflineAdDataManager.getInstance().findByPlacementId(placementId);
        String adDataCachedPath = entry.getAdDataCachedPath();
        CacheManager cacheManager = CacheManager.getInstance(context);
        final String adContent = cacheManager.resolvePath(adDataCachedPath);
        // Stores the wrapper rather than the caller's listener. This lets the activity and the
        // VAST callbacks apply the offline tracking rules.
        setInterstitialListener(placementId, createInterstitialListener(context, placementId, entry, onInterstitialShowListener));

        AdLogger.log(ADMOBI_TAG + "show offline ad set listener pid:" + placementId + ",listener:" + onInterstitialShowListener);

        // Data type 2 is parsed again at screen size, then played from local files. A failed or
        // canceled parse is only logged, and no error reaches the listener.
        if (entry.getDataType() == 2) {
            //视频
            SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
            // The VAST markup is parsed at the device size here, while parseVastAd may have used
            // the requested ad size.
            AgreementAdSize agreementAdSize = new AgreementAdSize(deviceEntity.getW(), deviceEntity.getH());
            AgreementManager.getInstance().parseAgreementData(agreementAdSize, adContent, new AgreementParseListener() {
                @Override
                public void onParseCanceled() {
                    AdLogger.log(ADMOBI_TAG ,"onParseCanceled");
                }

                @Override
                public void onParseFailed() {
                    AdLogger.log(ADMOBI_TAG ,"onParseFailed");
                }

                @Override
                public void onParseSuccess(VastEntity vastEntity) {
                    AdLogger.log(ADMOBI_TAG ,"onParseSuccess");
                    showVastAd(context, entry, vastEntity, onInterstitialShowListener);
                }

                @Override
                public void onStartParse() {
                    AdLogger.log(ADMOBI_TAG ,"onStartParse");
                }
            });
        } else {
            //HTML
            AdLogger.log(ADMOBI_TAG + "start to show pid:" + placementId);
            // The HTML is passed whole as an intent extra along with the placement id. The
            // activity can fetch the stored listener by that id.
            Intent intent = new Intent(context, OfflineInterstitialShowActivity.class);
            intent.putExtra("ad_html", adContent);
            intent.putExtra("placementId", placementId);
            // A new task is needed because the context comes from the SDK's default context and
            // may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns null when no listener has been stored, or when clearInterstitialListener has removed
     * it. The VAST callbacks then drop the event.
     */
    public OnInterstitialShowListener getInterstitialListener(String placementId) {
        AdLogger.log(ADMOBI_TAG + "get interstitial show listener pid:" + placementId + ",map:" + interstitialListeners);
        if (interstitialListeners.containsKey(placementId)) {
            return interstitialListeners.get(placementId);
        }
        return null;
    }

    /**
     * Starts a load for each recorded request whose placement is neither loading nor holding a
     * usable cache. The map key is the placement id, because recordRetry stores each request under
     * its own id.
     */
    public void retryPendingLoads() {
        if (retryRequests == null || retryRequests.size() <= 0) {
            return;
        }

        for (String key : retryRequests.keySet()) {
            OfflineAdConfig entity = retryRequests.get(key);

            if (entity != null) {
                AdSize adSize = entity.getAdSize();
                int index = entity.getIndex();
                String placementId = entity.getPlacementId();
                // Skips placements already loading, so a retry already posted by scheduleRetry is
                // not doubled. Availability is checked without force here.
                if (!isLoading(placementId) && !isAvailable(key, false)) {
                    loadOfflineAd(index, adSize, placementId);
                }
            }
        }
    }

    /**
     * Returns whether a cached ad can be shown, checked with force true. A true result sets the
     * ready mark that the show methods consume. A false result tries to load every recorded
     * placement again, not only this one.
     */
    public boolean isReady(String placementId) {
        AdLogger.log(ADMOBI_TAG + "isReady process:" + Process.myPid());
        if (!RCConfigManager.getInstance().isOfflineEnable(placementId)){
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",isReady rc turn off");
            return false;
        }
        //检查是否可用
        boolean available = isAvailable(placementId, true);
        FirebaseLog.getInstance().trackOfflineAdAvailable(placementId, available);
        AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",isReady :" + available);
        if (available) {
            bannerReady.put(placementId, true);
        } else {
            retryPendingLoads();
        }
        return available;
    }

    /**
     * Marks a placement as not ready without removing its entry. isMarkedReady then returns false
     * for it.
     */
    public void setNotReady(String placementId) {
        bannerReady.put(placementId, false);
    }

    /**
     * Reads the ready mark. A missing or null entry counts as not ready.
     */
    public boolean isMarkedReady(String placementId) {
        if (bannerReady.containsKey(placementId)) {
            Boolean ready = bannerReady.get(placementId);
            if (ready != null) {
                return ready;
            }
        }
        return false;
    }

    /**
     * Returns the whole first match of the pattern, or null if there is none. The pattern is
     * compiled again on each call.
     */
    private String extractMatch(String regex, String text){
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        if(matcher.find()){
            String match = matcher.group(0);
            return match;
        }
        return null;
    }

    /**
     * Sets the loading flag, then asks the bid context for an offline response. On success, the
     * first ad is cached and its resources are preloaded. A failed response or a failed cache step
     * is retried through retryLoadAd. Without a bid context, the flag is cleared at once.
     */
    private void loadOfflineAd(final int adType, final AdSize adSize, final String placementId) {
        //标记开始加载
        loadingStatus.put(placementId, true);
        // The first argument is the request result logged for this step: -1 at start, 0 on failure
        // and 1 on success in the calls below.
        FirebaseLog.getInstance().trackOfflineRequest(-1, placementId, "", NetworkUtils.isNetworkConnected(getContext()) ? 1 : 0);
        BidContext context = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
        if (context != null) {
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",offline start");
            AdLogger.log(ADMOBI_TAG + "offline process:" + Process.myPid());
            // The listener runs on whatever thread the bid context uses, and it reads and writes
            // the same shared maps as the rest of this class.
            context.getOfflineResponse(placementId, adSize, new OnBidResponseListener() {
                @Override
                public void onSuccess(SDKBidResponseEntity sdkBidResponseEntity) {
                    AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",offline success");
                    List<OfflineAd> adDatas = sdkBidResponseEntity.getAdDatas();
                    if (adDatas != null && adDatas.size() > 0) {
                        // A true result means only that the ad markup was written to disk.
                        // Resource downloads finish later and start their own retry on failure.
                        boolean success = cacheAds(placementId, adDatas, adType, adSize);
                        if (!success) {
                            FirebaseLog.getInstance().trackOfflineRequest(0, placementId, "cache failed",NetworkUtils.isNetworkConnected(getContext()) ? 1 : 0);
                            //加载失败重试
                            retryLoadAd(context.getContext(), adType, adSize, placementId);
                        } else {
                            FirebaseLog.getInstance().trackOfflineRequest(1, placementId, "", NetworkUtils.isNetworkConnected(getContext()) ? 1 : 0);
                            AdLogger.log("[OfflineAdManager] ", "reset loading status11111");
                            // Clears the retry delay and the loading flag as soon as the markup is
                            // cached, so a later load for the same placement can start while
                            // resources are still downloading.
                            resetLoading(placementId);//加载成功后重置重试次数
                        }
                    } else {
                        FirebaseLog.getInstance().trackOfflineRequest(0, placementId, "ads null",NetworkUtils.isNetworkConnected(getContext()) ? 1 : 0);
                    }
                }

                @Override
                public void onFailed(SDKBidResponseEntity sdkBidResponseEntity, int code, String message) {
                    AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",load offline failed code:" + code + ",message:" + message);
                    FirebaseLog.getInstance().trackOfflineRequest(0, placementId, code + message, NetworkUtils.isNetworkConnected(getContext()) ? 1 : 0);
                    //加载失败重试
                    retryLoadAd(context.getContext(), adType, adSize, placementId);
                }
            });
        } else {
            // Without a bid context, no request is made and the placement counts as idle again.
            AdLogger.log("[OfflineAdManager] ", "reset loading status2222");
            loadingStatus.put(placementId, false);
        }
    }

    /**
     * With network, posts another load after a delay. Without network, it clears the loading flag
     * and the retry delay, so that retryPendingLoads or the next startOfflineAd can load again
     * later.
     */
    private void retryLoadAd(Context context, int adType, AdSize adSize, String placementId) {
        if (NetworkUtils.isNetworkConnected(context)) {
            scheduleRetry(adType, adSize, placementId);
        } else {
            resetLoading(placementId);
        }
    }

    /**
     * Downloads the parsed VAST media file and companion image. On success it saves their online
     * urls and cached paths on the ad, replays stored tracking, resets the stored counts and
     * updates the stored entry, then checks expiry. A download failure is retried through
     * retryLoadAd.
     */
    private void preloadVast(Context context, int adType, String placeMentId, OfflineAd ad, AdSize adSize, int width, int height) {
        VastEntity vastEntity = ad.getVastEntity();
        VideoAdCompanionAdEntity currentCompanionAd = vastEntity.getCurrentCompanionAd();

        // The media file is listed first and the companion image second, where each exists. A null
        // image url makes cacheVastResources stop at that entry.
        List<String> urls = new ArrayList<>();
        VideoAdMediaFileEntity currentMediaFile = vastEntity.getCurrentMediaFile();
        if (currentMediaFile != null) {
            urls.add(currentMediaFile.getMediaFile());
        }

        if (currentCompanionAd != null){
            urls.add(currentCompanionAd.getImgUrl());
        }

        // cacheVastResources puts the url list in the result's html content and the cached paths
        // in its url field, which is why the two setters below read them that way.
        cacheVastResources(context, placeMentId, urls, new WebViewCallback() {
            @Override
            public void onLoadFinished() {

            }

            @Override
            public void onCachedSuccess(CachedWebResult cachedWebResult) {
                AdLogger.log(ADMOBI_TAG + "work for pid:" + placeMentId + ",preLoadVast onAdLoadSuccess");
                FirebaseLog.getInstance().trackOfflinePreLoadResult(1, placeMentId);

                // The stored online urls and cached paths cover every VAST url collected by this
                // instance so far, not only this ad's. showVastAd picks the right files by hash.
                ad.setSourceOnlineUrls(cachedWebResult.getHtmlContent());
                ad.setSourceCachedPaths(cachedWebResult.getUrl());
                ad.setSourceCached(true);//标记预加载部分结束
                ad.setRequestAdWidth(width);
                ad.setRequestAdHeight(height);
                //检查是否有回传任务需要执行
                checkAndPostback();
                //重置追踪次数
                OfflineAdDataManager.getInstance().resetTrackTimes(placeMentId);
                //更新广告缓存
                OfflineAdDataManager.getInstance().updateOfflineData(placeMentId, ad);

                // Saves the ad's impression and click track links as the links to send, after the
                // counts were reset above.
                OfflineAdDataManager.getInstance().setImpNeedTrackLinks(placeMentId, ad.getImpTrackLinks());
                OfflineAdDataManager.getInstance().setClickNeedTrackLinks(placeMentId, ad.getClickTrackLinks());

                refreshCacheIfExpired(placeMentId, ad.getExpireTime());
            }

            @Override
            public void onCachedFailed() {
                // A download failure starts the whole load again after the retry delay, not only
                // the failed download.
                AdLogger.log(ADMOBI_TAG + "work for pid:" + placeMentId + ",preLoadVast onAdLoadFailed");
                FirebaseLog.getInstance().trackOfflinePreLoadResult(0, placeMentId);

                //下载重试
                retryLoadAd(context, adType, adSize, placeMentId);
            }
        });
    }

    /**
     * Chooses the parse size from the requested ad size. A null size, or one with a zero side,
     * falls back to the device size; for example, a requested 0x250 uses the device width and
     * height. On success the parsed entity is attached to the ad and its resources are preloaded.
     * A parse failure is retried.
     */
    private void parseVastAd(Context context, int adType, String placeMentId, OfflineAd ad, String content, AdSize adSize) {
        int width, height;
        // Both sides must be non-zero to use the requested size, so a half-given size is ignored
        // entirely.
        if (adSize != null && adSize.getWidth() != 0 && adSize.getHeight() != 0) {
            width = adSize.getWidth();
            height = adSize.getHeight();
        } else {
            SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
            width = deviceEntity.getW();
            height = deviceEntity.getH();
        }

        AgreementAdSize agreementAdSize = new AgreementAdSize(width, height);
        AgreementManager.getInstance().parseAgreementData(agreementAdSize, content, new AgreementParseListener() {
            @Override
            public void onParseCanceled() {

            }

            @Override
            public void onParseSuccess(VastEntity vastEntity) {
                ad.setVastEntity(vastEntity);

                // Passes the width and height read back from the parse size, and preloadVast
                // stores them as the ad's request size.
                preloadVast(context, adType, placeMentId, ad, adSize, agreementAdSize.getWidth(), agreementAdSize.getHeight());
            }

            @Override
            public void onParseFailed() {
                AdLogger.log(ADMOBI_TAG + "work for pid:" + placeMentId + ",parse Vast onAdLoadFailed");
                FirebaseLog.getInstance().trackOfflinePreLoadResult(0, placeMentId);

                //下载重试
                retryLoadAd(context, adType, adSize, placeMentId);
            }

            @Override
            public void onStartParse() {

            }
        });
    }

    /**
     * Plays a VAST ad from local files. It finds the cached video path, and the image path if any,
     * by checking which cached path contains the hash of each url. It then swaps those paths into
     * the entity before showing it. Show events are forwarded to the listener currently stored for
     * the placement.
     */
    private void showVastAd(Context context, OfflineAdEntry offlineAdEntry, VastEntity vastEntity, OnInterstitialShowListener onInterstitialShowListener) {
        final String placementId = offlineAdEntry.getPid();
        String sourceCachedPaths = offlineAdEntry.getSourceCachedPaths();
        // The stored cached paths are a comma-joined list. For example, the paths
        // "x/h1.mp4,x/h2.png" give two candidates to check against the url hashes.
        String[] split = sourceCachedPaths.split(",");
        String mediaFile = vastEntity.getCurrentMediaFile().getMediaFile();
        VideoAdCompanionAdEntity companionAd = vastEntity.getCurrentCompanionAd();
        String imgUrl = companionAd != null ? companionAd.getImgUrl() : null;
        String videoAdPath = null;
        String ImgAdPath = null;
        for (String path : split) {
            // A path matches when it contains the hash of the url. If several paths match, the
            // last one in the list wins.
            if (path.contains(UrlHasher.hash(mediaFile))) {
                videoAdPath = path;
            }

            if (imgUrl != null && path.contains(UrlHasher.hash(imgUrl))) {
                ImgAdPath = path;
            }

        }

        // Without a cached video file the show stops with an error. A missing companion image does
        // not stop it.
        if (TextUtils.isEmpty(videoAdPath)) {
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "cache file not exist");
            }
            return;
        }

        //本地路径替换
        vastEntity.getCurrentMediaFile().setMediaFile(videoAdPath);
        // If the image was not found, its url is replaced with null.
        if (companionAd != null) {
            companionAd.setImgUrl(ImgAdPath);
        }

        // Each event looks up the listener again, so if clearInterstitialListener runs during
        // playback, later events are dropped.
        AgreementManager.getInstance().show(context, vastEntity, new AgreementShowListener() {
            @Override
            public void onClick(String url) {
                AdLogger.log(ADMOBI_TAG ,"onClick");
                FirebaseLog.getInstance().trackVastClick(placementId, url, "offline");

                // The listener is the wrapper from createInterstitialListener. A VAST click
                // therefore also goes through its offline click handling.
                OnInterstitialShowListener interstitialListener = getInterstitialListener(placementId);
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialClick();
                }
            }

            @Override
            public void onClose() {
                AdLogger.log(ADMOBI_TAG ,"onClose");
                OnInterstitialShowListener interstitialListener = getInterstitialListener(placementId);
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialClose();
                }
            }

            @Override
            public void onEndCardShow() {
                FirebaseLog.getInstance().trackVastEndCardShow(placementId, "offline");
            }

            @Override
            public void onImpression() {
                AdLogger.log(ADMOBI_TAG ,"onImpression");
                OnInterstitialShowListener interstitialListener = getInterstitialListener(placementId);
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialImpression();
                }
            }

            @Override
            public void onMediaFinish() {
                FirebaseLog.getInstance().trackVastMediaFinish(placementId, "offline");
            }

            @Override
            public void onShowError(int i, String s) {
                AdLogger.log(ADMOBI_TAG ,"onShowError code:" + i + ",message:" + s);
                OnInterstitialShowListener interstitialListener = getInterstitialListener(placementId);
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialError(i, s);
                }
            }
        });
    }

    /**
     * Handles only data type 1. It reads the preload url list from a meta tag in the ad HTML and
     * downloads each url into the placement's cache. When all are done, it stores the results on
     * the ad as preloadVast does. A null ad, or null ad data, is only logged; other data types,
     * and HTML without the meta tag, do nothing.
     */
    private void preloadHtml(final Context context, final String placementId, final OfflineAd ad, final int adType, final AdSize adSize) {
        if (ad != null && ad.getAdData() != null) {
            if (ad.getDataType() == 1) {
                String adData = ad.getAdData();
                try {
                    // Matches the text between the quotes of content="..." on a meta tag named
                    // preLoad, using lookbehind and lookahead so that the match excludes the
                    // markup itself.
                    String urlPattern = "(?<=meta\\s?name=\\\"preLoad\\\"\\s?content=\\\").*?(?=\\\")";
                    //find the preload urls in the meta tag
                    String urlString = extractMatch(urlPattern, adData);
                    if (urlString == null) {
                        return;
                    }
                    // Drops the first and last character of the content value. For example,
                    // "[a.js,b.css]" becomes "a.js,b.css". A value shorter than two characters
                    // throws, and the catch below only prints the exception.
                    urlString = urlString.substring(1, urlString.length() - 1);

                    // Splitting on commas keeps any spaces, and cacheHtmlResource skips entries
                    // that URLUtil.isValidUrl rejects.
                    final String[] urls = urlString.split(",");
                    for (int i = 0; i < urls.length; i++) {
                        // These entries set how many results cacheHtmlResource waits for.
                        if (!preLoadFinished) {
                            preLoadStatus.put(urls[i], false);
                        }
                    }

                    final WebViewCallback callback = new WebViewCallback() {

                        @Override
                        public void onLoadFinished() {

                        }

                        @Override
                        public void onCachedSuccess(CachedWebResult cachedWebResult) {
                            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",preLoadHtml onAdLoadSuccess");
                            AdLogger.log(ADMOBI_TAG + "preLoadHtml success process:" + Process.myPid());
                            FirebaseLog.getInstance().trackOfflinePreLoadResult(1, placementId);

                            // Rebuilds the url list with Arrays.toString and strips the brackets.
                            // For example, [a, b] gives "a, b", with a space after each comma.
                            String urlsText = Arrays.toString(urls);
                            String model = urlsText.substring(1, urlsText.length() - 1);


                            ad.setSourceOnlineUrls(model);
                            ad.setSourceCachedPaths(cachedWebResult.getUrl());
                            ad.setSourceCached(true);//标记预加载部分结束

                            // A null size leaves the ad's request width and height unset. The
                            // banner path reads those values back as its size in dp.
                            if (adSize != null) {
                                ad.setRequestAdWidth(adSize.getWidth());
                                ad.setRequestAdHeight(adSize.getHeight());
                            }

                            //检查是否有回传任务需要执行
                            checkAndPostback();
                            //重置追踪次数
                            OfflineAdDataManager.getInstance().resetTrackTimes(placementId);
                            //更新广告缓存
                            OfflineAdDataManager.getInstance().updateOfflineData(placementId, ad);

                            OfflineAdDataManager.getInstance().setImpNeedTrackLinks(placementId, ad.getImpTrackLinks());
                            OfflineAdDataManager.getInstance().setClickNeedTrackLinks(placementId, ad.getClickTrackLinks());

                            //刷新广告缓存
                            refreshCacheIfExpired(placementId, ad.getExpireTime());
                        }

                        @Override
                        public void onCachedFailed() {
                            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",preLoadHtml onAdLoadFailed");
                            FirebaseLog.getInstance().trackOfflinePreLoadResult(0, placementId);

                            //下载重试
                            retryLoadAd(context, adType, adSize, placementId);
                        }
                    };

                    // All urls share one callback. cacheHtmlResource calls it once the shared
                    // finished count reaches the number of entries in preLoadStatus.
                    for (final String url : urls) {
                        cacheHtmlResource(context, placementId, url, callback);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + "parseHtml false ,ad is null");
        }
    }

    /**
     * Starts the download of one preload url into the placement's cache directory and records its
     * expected path. The callback is called only by whichever result brings the shared count up to
     * the size of preLoadStatus. That result decides the outcome: success if its own download
     * worked, failure otherwise.
     */
    private void cacheHtmlResource(
            final Context context, final String placementId, final String url, final WebViewCallback callback){
        AdLogger.log(ADMOBI_TAG + "onLoadResource url:" + url);
        if (!URLUtil.isValidUrl(url)) {
            return;
        }
        try {
            String extension = url.substring(url.lastIndexOf(".") + 1);
            String originalFileName = "";
            if (TextUtils.isEmpty(extension)) {
                originalFileName = UrlHasher.hash(url);
            } else {
                originalFileName = UrlHasher.hash(url) + '.' + extension;
            }
            // The recorded path always appends a dot and the extension to the hash.
            String originalCachedPath = CacheManager.getInstance(context).getRootPath()
                    + "Telnono/cache/" + placementId + File.separator + UrlHasher.hash(url) + '.' + extension;
            // Path records are made before the download finishes, so the success result lists
            // every url that was started, including failed ones.
            htmlUrlToPath.put(url, originalCachedPath);
            cachedFilePaths.add(originalCachedPath);
            DownloadManager
                    .getInstance()
                    .download(context, url, originalFileName,
                            "Telnono/cache/" + placementId, "offline", new CacheCallback() {
                                @Override
                                public void onResult(String s, String s1) {
                                    AdLogger.log(ADMOBI_TAG + "onLoadResource result:" + s);
                                    // This counter is shared by every placement's HTML preload,
                                    // and it is reset only when a result is reported.
                                    completedCount++;
                                    if (!"-1".equals(s)) {
                                        // With two preload urls, the first success makes the count
                                        // 1 and does nothing. The second success makes it 2,
                                        // resets it and reports success.
                                        if (completedCount >= preLoadStatus.size()) {
                                            completedCount = 0;
                                            notifyPreloadSuccess(callback);
                                            AdLogger.log(ADMOBI_TAG + "Wow html cache success");
                                        }
                                        // The url is marked as done after the success callback has
                                        // already run.
                                        if (preLoadStatus.containsKey(url)) {
                                            preLoadStatus.put(url, true);
                                        }
                                    } else {
                                        // A failed download reports failure only if it is the
                                        // result that completes the count. A failure among earlier
                                        // results is hidden if the last result succeeds.
                                        if (completedCount >= preLoadStatus.size()) {
                                            completedCount = 0;
                                            notifyVastFailure(callback);
                                            AdLogger.log(ADMOBI_TAG + "Wow html cache failed");
                                        }
                                    }
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a group of VAST resource urls into the placement's cache. The outcome is reported
     * once the number of results equals the list size: success if all succeeded, failure
     * otherwise. The shared url and path lists grow with each call.
     */
    private void cacheVastResources(final Context context, final String placementId, final List<String> urls, final WebViewCallback callback){
        // Results of this group only: completed, succeeded, and whether the callback went out.
        final int[] counts = new int[3];
        for (int i = 0; i < urls.size(); i++) {
            final String url = urls.get(i);
            // An empty url ends the loop at that point, so no later url in the list is requested.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The extension is the text after the last dot in the url, as in cacheHtmlResource.
            // The cached path always adds a dot and the extension to the hash.
            final String extension = url.substring(url.lastIndexOf(".") + 1);
            final String originalCachedPath = CacheManager.getInstance(context).getRootPath()
                    + "Telnono/cache/" + placementId + File.separator + UrlHasher.hash(url) + '.' + extension;
            vastUrlToPath.put(url, originalCachedPath);
            // A url listed by an earlier call is downloaded again but listed only once.
            if (!vastUrls.contains(url)) {
                vastUrls.add(url);
                vastCachedPaths.add(originalCachedPath);
            }
            String originalFileName = "";
            if (TextUtils.isEmpty(extension)) {
                originalFileName = UrlHasher.hash(url);
            } else {
                originalFileName = UrlHasher.hash(url) + '.' + extension;
            }
            DownloadManager
                    .getInstance()
                    .download(context, url, originalFileName,
                            "Telnono/cache/" + placementId, "offline", new CacheCallback() {
                                @Override
                                public void onResult(String s, String s1) {
                                    AdLogger.log(ADMOBI_TAG + "downloadFile result:" + s);
                                    counts[0]++;
                                    if (!"-1".equals(s)) {
                                        counts[1]++;
                                        // The group is finished once every url has a result.
                                        if (counts[0] >= urls.size()) {
                                            // Only one success or failure callback goes out per
                                            // group.
                                            if (counts[2] == 1) {
                                                return;
                                            }
                                            counts[2] = 1;
                                            // For example, with two urls where the first succeeds
                                            // and the second fails, counts are 1,1,0 and then
                                            // 2,1,0. The failure branch then sees two results and
                                            // reports failure; only two successes reach counts[1]
                                            // of 2 and report success.
                                            if (counts[1] >= urls.size()) {
                                                notifyVastCacheSuccess(callback);
                                            } else {
                                                notifyVastCacheFailed(callback);
                                            }
                                        }
                                    }else{
                                        if (counts[0] >= urls.size()) {
                                            if (counts[2] == 1) {
                                                return;
                                            }
                                            counts[2] = 1;
                                            notifyVastCacheFailed(callback);
                                        }
                                    }
                                }
                            });
        }
    }


    /**
     * Logs the failure and calls onCachedFailed when a callback is given. It is used by the VAST
     * group download.
     */
    private void notifyVastCacheFailed(WebViewCallback callback) {
        AdLogger.log(ADMOBI_TAG + "Wow vast cache failed");
        if (callback != null) {
            callback.onCachedFailed();
        }
    }

    /**
     * Same result as notifyVastCacheFailed. It is used by the HTML preload path.
     */
    private void notifyVastFailure(WebViewCallback callback) {
        AdLogger.log(ADMOBI_TAG + "Wow vast cache failed");
        if (callback != null) {
            callback.onCachedFailed();
        }
    }

    /**
     * Replaces any earlier request for the placement. Only the latest type and size are retried.
     */
    private void recordRetry(String placementId, int adType, AdSize adSize) {
        OfflineAdConfig entity = new OfflineAdConfig();
        entity.setPlacementId(placementId);
        entity.setAdSize(adSize);
        entity.setIndex(adType);
        retryRequests.put(placementId, entity);
    }

    /**
     * Compares the stored expiry time in milliseconds with the current time. If the ad has expired
     * and the cache directory is large enough, it deletes the placement cache, drops its
     * interstitial listener and retries every recorded request.
     */
    private void refreshCacheIfExpired(String placementId, long expireTime) {
        long currentTime = System.currentTimeMillis();
        long expireDelay = expireTime - currentTime;
        // A refresh happens only when the ad has expired and the placement cache is larger than
        // 10, as measured by getDirSize. With expireTime 1000 and a current time of 1500, the
        // delay is -500, which counts as expired.
        if (expireDelay <= 0 && 10 < CacheManager
                .getInstance(getContext())
                .getDirSize("Telnono/cache/" + placementId)) {
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",updateCacheAd right now");
            // Clearing the cache comes before retryPendingLoads. isAvailable can then report the
            // placement as unavailable, so a new load starts.
            clearCache(placementId);
            clearInterstitialListener(placementId);
            retryPendingLoads();
        }
    }

    /**
     * Writes the first ad's data to the placement's cache directory and records the file path on
     * the ad. It then starts the VAST or HTML resource preload. It returns false, without
     * retrying, if the context or ad list is missing or the file could not be written.
     */
    private boolean cacheAds(String placementId, List<OfflineAd> adDatas, int adType, AdSize adSize) {
        AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",cacheAds start");
        //加载成功后缓存
        Context context = getContext();
        if (context == null || adDatas == null || adDatas.size() == 0) {
            FirebaseLog.getInstance().trackOfflineCacheError(placementId, "context or params null");
            return false;
        }

        //当前只缓存一个广告
        String cacheSubDir = "Telnono/cache/" + placementId;
        // Only the first ad of the response is cached; any others are ignored.
        final OfflineAd offlineAd = adDatas.get(0);
        AdLogger.log("telnono", "cacheAds expireTime:" + offlineAd.getExpireTime());
        String adData = offlineAd.getAdData();
        // The markup file is written before its resources are fetched. The resource step then
        // updates the stored entry with both the file path and the resource paths.
        File cacheFile = CacheManager
                .getInstance(context)
                .cacheData(placementId, cacheSubDir, adData);

        if (cacheFile != null) {
            //缓存成功后处理参数
            offlineAd.setAdDataCachedPath(cacheFile.getPath());

            // Data type 2 is parsed as VAST and has its media downloaded. Every other type goes to
            // preloadHtml, which acts only on type 1.
            if (offlineAd.getDataType() == 2) {
                parseVastAd(context, adType, placementId, offlineAd, adData, adSize);
            } else {
                //缓存成功后处理广告资源(js/css/img)
                preloadHtml(context, placementId, offlineAd, adType, adSize);
            }
            // Returns true as soon as the preload has started. Preload failures are retried by the
            // preload callbacks, not by loadOfflineAd.
            return true;
        } else {
            AdLogger.log(ADMOBI_TAG + "work for pid:" + placementId + ",cacheAds cached failed file is null");

            FirebaseLog.getInstance().trackOfflineCacheError(placementId, "cache file null");
        }

        return false;
    }

    /**
     * Passes the force flag to OfflineAdDataManager unchanged: isReady uses true, and the load
     * paths use false.
     */
    private boolean isAvailable(String placementId, boolean force) {
        boolean available = OfflineAdDataManager.getInstance().isOfflineCacheAvailable(placementId, force);
        AdLogger.log(ADMOBI_TAG + "isAvailable process:" + Process.myPid() + ",available:" + available);
        return available;
    }

    /**
     * Returns null when no default context is registered. startOfflineAd and cacheAds stop on that
     * null.
     */
    private Context getContext() {
        Context context = null;
        MainContext baseContext = (MainContext) ContextProxy.getDefaultContext();
        if (baseContext != null) {
            context = baseContext.getContext();
        }
        return context;
    }

    /**
     * Posts a new load on the main thread after a delay that doubles on each retry of the same
     * placement: 2, 4, 8, then 16 seconds. resetLoading removes the stored delay, so the next
     * sequence starts again at 2.
     */
    private void scheduleRetry(final int index, final AdSize adSize, final String placementId) {
        int delay = 2;
        if (retryTimes.containsKey(placementId)) {
            Integer retryCount = retryTimes.get(placementId);
            if (retryCount != null) {
                delay = 2 * retryCount;
            }
        }
        // Stores the delay just used, so the next call for this placement doubles it.
        retryTimes.put(placementId, delay);
        // The delay is given in seconds and converted to milliseconds. The load then runs on the
        // main looper, not on the thread pool.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOfflineAd(index, adSize, placementId);
            }
        }, delay * 1000);
    }

    /**
     * Builds the HTML success result. The url-to-path map and the joined cached paths cover every
     * preload started since the last reset, not only the current ad.
     */
    private void notifyPreloadSuccess(WebViewCallback webViewCallback) {
        AdLogger.log(ADMOBI_TAG + "Wow vast cache success");
        if (webViewCallback != null) {
            CachedWebResult result = new CachedWebResult();
            result.setExtraParams(htmlUrlToPath);
            String pathString = StringListUtils.listToString(cachedFilePaths);
            result.setUrl(pathString);
            result.setCached(true);
            webViewCallback.onCachedSuccess(result);
        }
    }
    /**
     * Builds the VAST success result. The joined url list goes in the html content and the joined
     * cached paths in the url field, and preloadVast reads them in that order.
     */
    private void notifyVastCacheSuccess(WebViewCallback webViewCallback) {
        AdLogger.log(ADMOBI_TAG + "Wow vast cache success");
        if (webViewCallback != null) {
            CachedWebResult result = new CachedWebResult();
            result.setExtraParams(vastUrlToPath);
            String urlList = StringListUtils.listToString(vastUrls);
            result.setHtmlContent(urlList);

            String pathString = StringListUtils.listToString(vastCachedPaths);
            result.setUrl(pathString);
            result.setCached(true);
            webViewCallback.onCachedSuccess(result);
        }
    }

    /**
     * Missing or null entries count as not loading. After getInstance clears the map, this is
     * false for every placement.
     */
    private boolean isLoading(String placementId) {
        if (loadingStatus.containsKey(placementId)) {
            Boolean loadingStatu = loadingStatus.get(placementId);
            if (loadingStatu != null) {
                return loadingStatu;
            }
        }
        return false;
    }

    /**
     * Clears both the retry delay and the loading flag, so the placement can be loaded again by
     * retryPendingLoads or startOfflineAd.
     */
    private void resetLoading(String placementId) {
        retryTimes.remove(placementId);
        loadingStatus.put(placementId, false);
    }
}
