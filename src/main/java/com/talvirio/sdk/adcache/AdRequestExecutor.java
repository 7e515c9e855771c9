/*
 * Runs one mediation ad request for one ad unit of one placement. On success it files the returned
 * ad in the placement registry and the ad cache pool. load records the request's start time,
 * timeout, request type and position, stops early for missing entities or click-limited units,
 * then dispatches on the placement's ad type to a per-format loader that starts the load with an
 * anonymous callback. Each callback clears the timeout, drops the result if cancel was called,
 * checks the pool limit for the request type, caches the ad and reports onComplete, while other
 * non-cancelled outcomes report onStart. Owners read isFinished, isWithinTimeout and the getters
 * to manage the executor.
 */
package com.talvirio.sdk.adcache;

import android.text.TextUtils;

import com.talvirio.sdk.SdkLimitManager;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnNativeTemplateStateListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.AdapterInvokeProxy;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.AdSource;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.log.mediationlog.MediationActionLog;
import com.talvirio.sdk.net.util.DateUtils;
import com.talvirio.sdk.net.util.LogUtils;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.other.FirebaseLog;

import java.util.List;

/**
 * One instance serves one request: later callbacks read back the fields written in load. A second
 * load on the same executor while the first is pending overwrites the start time, request type and
 * position that the first request's callbacks will use.
 */
public class AdRequestExecutor {

    /**
     * Set by cancel and read only when a result arrives or no adapter is found. It does not stop
     * an adapter call already in flight; it makes the eventual result be dropped with
     * setFinished(true) and no listener call.
     */
    private boolean cancelled = false;

    /**
     * Wall-clock milliseconds taken in load. Every success and failure log reports load time as
     * now minus this value: a start of 1000 and a callback at 1350 give 350. It stays 0 if load
     * returned on null entities.
     */
    private long requestStartTime = 0;

    /**
     * Copied from the ad unit in load and reset to 0 by every result path, so isWithinTimeout
     * stops reporting the request as pending once any result has arrived.
     */
    private int timeout = 0;

    /**
     * Kept for getAdUnitEntity; the loaders use the unit passed to them, not this field.
     */
    private AdUnitEntity adUnitEntity;

    /**
     * A value of 1 selects the high cache-size check against getCount, and 0 selects the low
     * cache-size check against getCountForType. Any other value matches neither branch, so the
     * full-pool check never discards the ad. It stays 1 until load sets it.
     */
    private int requestType = 1;

    /**
     * Set in load. The banner impression and click callbacks look up their show listener by this
     * field rather than by the captured local id.
     */
    private String placementId = null;

    /**
     * Inside this class it becomes true only when a result is dropped for cancellation or because
     * the pool is full. A normal cache add or a reported failure leaves it unchanged.
     */
    private boolean finished = false;

    /**
     * Returned by getConcurrentNum. It is separate from the concurrentNum locals each loader reads
     * from AdUnitEntity for logging.
     */
    private int concurrentNum = 0;

    /**
     * Position passed to load. The app-open and audio callbacks read this field for addToCache,
     * while the other loaders use their own position parameter.
     */
    private int positionIndex = 0;

    /**
     * Only raises the flag. Callbacks check it after clearing the timeout and, on success paths,
     * after the success has been logged, so a cancelled success is still recorded in the waterfall
     * log but is never cached.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Entry point for one cache request: requestType picks which pool limit applies, and position
     * is the slot handed to addToCache. The listener gets onStart or onComplete for outcomes not
     * dropped by cancellation or a full pool. An ad type outside 2 to 7 produces neither.
     */
    public void load(int requestType, MainContext context, final AdUnitEntity adUnitEntity,
                     final AdSize adSize, PlacementEntity placementEntity, int position, LifecycleListener listener) {

        // Without both entities there is nothing to request. The listener gets onStart and no
        // field is touched, so values from any earlier request stay visible through the getters.
        if (placementEntity == null || adUnitEntity == null) {

            if (listener != null) {
                listener.onStart();
            }
            return;
        }

        // All fields are written before any adapter call, so later callbacks compute load time,
        // the pool check and the cache position from this request's values.
        requestStartTime = System.currentTimeMillis();
        timeout = adUnitEntity.getTimeout();
        this.requestType = requestType;
        this.placementId = placementEntity.getPlacementId();
        this.adUnitEntity = adUnitEntity;
        this.positionIndex = position;

        // The click-limit check comes after the fields are set, so a limited unit still leaves its
        // timeout and start time in place for isWithinTimeout. The listener gets onStart, and no
        // adapter is contacted.
        if (SdkLimitManager.getInstance().isClickLimited(placementEntity.getPlacementId(),
                adUnitEntity.getAdSource())) {

            if (listener != null) {
                listener.onStart();
            }

            return;
        }

        // The placement's ad type selects the loader: 2 native with flag 1, 3 rewarded video, 4
        // banner or native by unit type, 5 interstitial, 6 audio, 7 app-open. Each loader stamps
        // its own ad type on the result; case 4 stamps 4 for banners and 2 for natives. Any other
        // value returns with no listener call and leaves the timeout set, so isWithinTimeout
        // reports it pending until the timeout expires.
        int adType = placementEntity.getAdType();

        switch (adType) {
            case 2:
                // Flag 1 marks a native placement. loadByType passes 2 for native units inside a
                // type-4 placement, which changes the addToCache overload used on success.
                loadNative(1, context, adUnitEntity, adSize,
                        placementEntity, position, listener);
                break;
            case 3:
                loadRewardedVideo(context, adUnitEntity, adSize, placementEntity, position, listener);
                break;
            case 4:
                loadByType(context, adUnitEntity, adSize, placementEntity, position, listener);
                break;
            case 5:
                loadInterstitial(context, adUnitEntity, adSize, placementEntity, position, listener);
                break;
            case 6:
                loadAudio(context, adUnitEntity, adSize, placementEntity, listener);
                break;
            case 7:
                loadAppOpen(context, adUnitEntity, adSize, placementEntity, listener);
                break;
            default:
                break;
        }
    }


    /**
     * Loads through AdapterInvokeProxy instead of looking up an adapter itself. Unlike loadNative
     * and loadBanner, it sends no mediation-action or request-start records; it writes only the
     * waterfall event on success or trackLoadFailure's records on failure.
     */
    private void loadAppOpen(MainContext context, final AdUnitEntity adUnitEntity, final AdSize adSize,
                             PlacementEntity placementEntity, final LifecycleListener listener) {

        // The unit's identity and loop values are read once into finals, so the callback can
        // capture them and later changes to the entity do not alter what it logs.
        final String placementId = placementEntity.getPlacementId();
        final String adUnitId = adUnitEntity.getAdUnitId();
        final String requestId = adUnitEntity.getNetworkAppId();
        final String adSource = adUnitEntity.getAdSource();
        final int totalLoopTime = adUnitEntity.getTotalLoopTime();
        final int loopTime = adUnitEntity.getLoopTime();
        final int cacheoPoolFlag = adUnitEntity.getCachePoolFlag();
        final int concurrentNum = adUnitEntity.getConcurrentNum();

        AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",appopen ad load start");

        AdapterInvokeProxy.getInstance().loadAppOpenAd(context, placementEntity, adUnitEntity, adSize, new OnAppOpenAdsLoadListener() {
            @Override
            public void onAppOpenAdsLoadFailed(int code, String message) {
                Logger.log("[AdRequestExecutor]", "loadAppOpenAd load  failed");
                // A result has arrived, so the timeout is cleared first so that isWithinTimeout stops
                // reporting this request as pending, even when it was cancelled.
                timeout = 0;

                // A cancelled failure writes no failure records and never reaches the listener; it
                // only marks the executor finished.
                if (cancelled) {
                    setFinished(true);
                    return;
                }
                AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",appopen ad load failed,code:" + code + ",message:" + message);

                trackLoadFailure(code, message, listener, placementId, adSource, adUnitId, requestId, totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum);
            }

            @Override
            public void onAppOpenAdsLoadSuccess(AppOpenAd firstAd) {

                // Load time and the success event are logged before the cancel check, so a result
                // that is then discarded still appears in the waterfall log.
                long loadTime = System.currentTimeMillis() - requestStartTime;

                // Status 1 with an empty message marks success; trackLoadFailure sends the same
                // event with status 0 and the error text.
                FirebaseLog.getInstance().trackSDKWaterfallRequest(placementId, adUnitId,
                        requestId, 1, "",
                        totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, loadTime);

                Logger.log("[AdRequestExecutor]", "loadAppOpenAd load  success");

                timeout = 0;

                // Cancel request
                if (cancelled) {
                    setFinished(true);
                    return;
                }

                // A success callback without an ad reports onStart, as a failure would, but writes
                // no failure records and leaves finished unset.
                if (firstAd == null) {
                    if (listener != null) {
                        listener.onStart();
                    }
                    return;
                }

                String adId = firstAd.getAdId();
                String networkSourceName = firstAd.getNetworkSourceName();

                // An empty id or source name is only logged. The ad is still registered and cached
                // below under whatever id it carries.
                if (TextUtils.isEmpty(adId)) {
                    LogUtils.info("adId must not be null,check that if you generate or not!");
                }

                if (TextUtils.isEmpty(networkSourceName)) {
                    LogUtils.info("networkSourceName must not be null,check that if you generate or not!");
                }

                firstAd.setAdType(7);

                // Cache pool already full
                if ((requestType == 1 && AdCacheManager.getInstance().getCount(placementId) >= CacheConfigManager.getInstance().getHighCacheSize(placementId))
                        || (requestType == 0 && AdCacheManager.getInstance().getCountForType(placementId) >= CacheConfigManager.getInstance().getLowCacheSize(placementId))) {
                    // Reached when the pool for this request type is at or above its limit. For
                    // example, with requestType 1, a high cache size of 3 and getCount 3, the ad
                    // is discarded with no listener call; at a count of 2 it would be cached.
                    setFinished(true);
                    return;
                }

                // Put into the cache pool
                AdPlacementManager.getInstance().addAppOpenAdPlacementSourceByAdId(adId, firstAd);

                // The ad is registered by id before it enters the pool. The slot comes from
                // positionIndex, which load has set, since this private loader is reached only
                // through load.
                AdCacheManager.getInstance().addToCache(adUnitEntity.getCachePoolFlag(), adSize, placementEntity, positionIndex, adUnitEntity.getSortPosition(), firstAd);

                AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",appopen ad load success");

                // onComplete is sent only after addToCache has returned, and only on this path.
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Same sequence as loadAppOpen through the proxy's audio call: stamps ad type 6, uses the same
     * >= pool check and registers the ad in the audio source map.
     */
    private void loadAudio(MainContext context,
                           final AdUnitEntity adUnitEntity,
                           final AdSize adSize, final PlacementEntity placementEntity,
                           final LifecycleListener listener) {

        final String placementId = placementEntity.getPlacementId();
        final String adUnitId = adUnitEntity.getAdUnitId();
        final String requestId = adUnitEntity.getNetworkAppId();
        final String adSource = adUnitEntity.getAdSource();
        final int totalLoopTime = adUnitEntity.getTotalLoopTime();
        final int loopTime = adUnitEntity.getLoopTime();
        final int cacheoPoolFlag = adUnitEntity.getCachePoolFlag();
        final int concurrentNum = adUnitEntity.getConcurrentNum();

        AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",audio ad load start");

        AdapterInvokeProxy.getInstance().loadAudioAd(context, placementEntity, adUnitEntity, adSize, new OnAudioLoadListener() {
            @Override
            public void onLoadFailed(int code, String message) {
                Logger.log("[AdRequestExecutor]", "loadAudioAd load  failed");
                timeout = 0;

                if (cancelled) {
                    setFinished(true);
                    return;
                }
                AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",audio ad load failed,code:" + code + ",message:" + message);

                trackLoadFailure(code, message, listener, placementId, adSource, adUnitId, requestId, totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum);
            }

            @Override
            public void onLoadSuccess(AudioAd ad) {

                long loadTime = System.currentTimeMillis() - requestStartTime;

                FirebaseLog.getInstance().trackSDKWaterfallRequest(placementId, adUnitId,
                        requestId, 1, "",
                        totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, loadTime);

                Logger.log("[AdRequestExecutor]", "loadAudioAd load  success");

                timeout = 0;

                // Cancel request
                if (cancelled) {
                    setFinished(true);
                    return;
                }

                if (ad == null) {
                    if (listener != null) {
                        listener.onStart();
                    }
                    return;
                }

                String adId = ad.getAdId();
                String networkSourceName = ad.getNetworkSourceName();

                if (TextUtils.isEmpty(adId)) {
                    LogUtils.info("adId must not be null,check that if you generate or not!");
                }

                if (TextUtils.isEmpty(networkSourceName)) {
                    LogUtils.info("networkSourceName must not be null,check that if you generate or not!");
                }

                ad.setAdType(6);

                // Cache pool already full
                if ((requestType == 1 && AdCacheManager.getInstance().getCount(placementId) >= CacheConfigManager.getInstance().getHighCacheSize(placementId))
                        || (requestType == 0 && AdCacheManager.getInstance().getCountForType(placementId) >= CacheConfigManager.getInstance().getLowCacheSize(placementId))) {
                    setFinished(true);
                    return;
                }

                // Put into the cache pool
                AdPlacementManager.getInstance().addAudioAdPlacementSourceByAdId(adId, ad);

                AdCacheManager.getInstance().addToCache(adUnitEntity.getCachePoolFlag(), adSize, placementEntity, positionIndex, adUnitEntity.getSortPosition(), ad);

                AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",audio ad load success");

                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Public, so it can run without load. In that case the start time, request type, timeout and
     * cancel flag are whatever an earlier load or cancel left. Unlike the other proxy loaders,
     * adSize goes only to addToCache, not to the proxy.
     */
    public void loadRewardedVideo(MainContext context, final AdUnitEntity adUnitEntity, final AdSize adSize,
                                  PlacementEntity placementEntity, final int position, final LifecycleListener listener) {
        final String placementId = placementEntity.getPlacementId();
        final String adUnitId = adUnitEntity.getAdUnitId();
        final String requestId = adUnitEntity.getNetworkAppId();
        final String adSource = adUnitEntity.getAdSource();
        final int totalLoopTime = adUnitEntity.getTotalLoopTime();
        final int loopTime = adUnitEntity.getLoopTime();
        final int cacheoPoolFlag = adUnitEntity.getCachePoolFlag();
        final int concurrentNum = adUnitEntity.getConcurrentNum();

        AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",reward load start");

        AdapterInvokeProxy.getInstance().loadRewardedVideoAd(context, placementEntity, adUnitEntity, new OnRewardedVideoLoadListener() {

            @Override
            public void onLoadFailed(int code, String message) {
                // Same failure order as the other loaders: clear the timeout, drop silently if
                // cancelled, otherwise log and hand off to trackLoadFailure.
                timeout = 0;

                if (cancelled) {
                    setFinished(true);
                    return;
                }
                AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",reward load failed,code:" + code + ",message:" + message);

                trackLoadFailure(code, message, listener, placementId, adSource, adUnitId, requestId, totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum);
            }

            @Override
            public void onLoadSuccess(RewardedVideoAd ad) {

                long loadTime = System.currentTimeMillis() - requestStartTime;

                FirebaseLog.getInstance().trackSDKWaterfallRequest(placementId, adUnitId,
                        requestId, 1, "",
                        totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, loadTime);

                timeout = 0;

                // Cancel request
                if (cancelled) {
                    setFinished(true);
                    return;
                }

                if (ad == null) {
                    if (listener != null) {
                        listener.onStart();
                    }
                    return;
                }

                String adId = ad.getAdId();
                String networkSourceName = ad.getNetworkSourceName();

                if (TextUtils.isEmpty(adId)) {
                    LogUtils.info("adId must not be null,check that if you generate or not!");
                }

                if (TextUtils.isEmpty(networkSourceName)) {
                    LogUtils.info("networkSourceName must not be null,check that if you generate or not!");
                }

                ad.setAdType(3);

                // Cache pool already full
                if ((requestType == 1 && AdCacheManager.getInstance().getCount(placementId) == CacheConfigManager.getInstance().getHighCacheSize(placementId))
                        || (requestType == 0 && AdCacheManager.getInstance().getCountForType(placementId) == CacheConfigManager.getInstance().getLowCacheSize(placementId))) {
                    // This pool check compares for equality. With requestType 1 and a high cache
                    // size of 3, a count of exactly 3 discards the ad, and any other count lets it
                    // through to the cache.
                    setFinished(true);
                    return;
                }

                // Put into the cache pool
                AdPlacementManager.getInstance().addRewardedVideoPlacementSource(adId, ad);

                // Uses the position parameter, which holds the same value as positionIndex when
                // called from load.
                AdCacheManager.getInstance().addToCache(adUnitEntity.getCachePoolFlag(), adSize, placementEntity, position, adUnitEntity.getSortPosition(), ad);

                AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",reward load success");

                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Public interstitial loader following the app-open pattern: proxy call, success logged before
     * the cancel check, ad type 5 and the >= pool check. The cache slot comes from its position
     * parameter.
     */
    public void loadInterstitial(MainContext context, final AdUnitEntity adUnitEntity, final AdSize adSize, PlacementEntity placementEntity, final int position, final LifecycleListener listener) {

        final String placementId = placementEntity.getPlacementId();
        final String adUnitId = adUnitEntity.getAdUnitId();
        final String requestId = adUnitEntity.getNetworkAppId();
        final String adSource = adUnitEntity.getAdSource();
        final int totalLoopTime = adUnitEntity.getTotalLoopTime();
        final int loopTime = adUnitEntity.getLoopTime();
        final int cacheoPoolFlag = adUnitEntity.getCachePoolFlag();
        final int concurrentNum = adUnitEntity.getConcurrentNum();

        AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",interstitial load start");

        AdapterInvokeProxy.getInstance().loadInterstitialAd(context, placementEntity, adUnitEntity, new OnInterstitialLoadListener() {

            @Override
            public void onInterstitialLoadFailed(int code, String message) {
                Logger.log("[AdRequestExecutor]", "loadInterstitial load  failed");
                timeout = 0;

                if (cancelled) {
                    setFinished(true);
                    return;
                }
                AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",interstitial load failed,code:" + code + ",message:" + message);

                trackLoadFailure(code, message, listener, placementId, adSource, adUnitId, requestId, totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum);
            }

            @Override
            public void onInterstitialLoadSuccess(InterstitialAd firstAd) {

                long loadTime = System.currentTimeMillis() - requestStartTime;

                FirebaseLog.getInstance().trackSDKWaterfallRequest(placementId, adUnitId,
                        requestId, 1, "",
                        totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, loadTime);

                Logger.log("[AdRequestExecutor]", "loadInterstitial load  success");

                timeout = 0;

                // Cancel request
                if (cancelled) {
                    setFinished(true);
                    return;
                }

                if (firstAd == null) {
                    if (listener != null) {
                        listener.onStart();
                    }
                    return;
                }

                String adId = firstAd.getAdId();
                String networkSourceName = firstAd.getNetworkSourceName();

                if (TextUtils.isEmpty(adId)) {
                    LogUtils.info("adId must not be null,check that if you generate or not!");
                }

                if (TextUtils.isEmpty(networkSourceName)) {
                    LogUtils.info("networkSourceName must not be null,check that if you generate or not!");
                }

                firstAd.setAdType(5);

                // Cache pool already full
                if ((requestType == 1 && AdCacheManager.getInstance().getCount(placementId) >= CacheConfigManager.getInstance().getHighCacheSize(placementId))
                        || (requestType == 0 && AdCacheManager.getInstance().getCountForType(placementId) >= CacheConfigManager.getInstance().getLowCacheSize(placementId))) {
                    setFinished(true);
                    return;
                }

                // Put into the cache pool
                AdPlacementManager.getInstance().addInterstitialPlacementSourceByAdId(adId, firstAd);

                AdCacheManager.getInstance().addToCache(adUnitEntity.getCachePoolFlag(), adSize, placementEntity, position, adUnitEntity.getSortPosition(), firstAd);

                AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",interstitial load success");

                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Splits placement type 4 by the unit's own type. Unit type 2 loads as a native with flag 2,
     * and every other unit type loads as a banner. The null check is repeated because this method
     * is public and may be called without load.
     */
    public void loadByType(MainContext context, final AdUnitEntity adUnitEntity, final AdSize adSize,
                           PlacementEntity placementEntity, int position, final LifecycleListener listener) {

        if (adUnitEntity == null || placementEntity == null) {
            if (listener != null) {
                listener.onStart();
            }
            return;
        }

        if (adUnitEntity.getType() == 2) {
            loadNative(2, context, adUnitEntity, adSize, placementEntity, position, listener);
        } else {
            loadBanner(context, adUnitEntity, adSize, placementEntity, position, listener);
        }
    }

    /**
     * Fetches the adapter for the unit's ad source directly, initialises it, registers the
     * template state listener for the placement, then starts the load. Success goes to
     * onNativeLoaded and failure to handleNativeLoadFailed. nativeFlag affects only the logs and
     * which addToCache overload is used.
     */
    public void loadNative(int nativeFlag, MainContext context, final AdUnitEntity adUnitEntity, final AdSize adSize,
                           PlacementEntity placementEntity, final int position, final LifecycleListener listener) {

        Logger.log("[AdRequestExecutor]", "start native cache load,nativeFlag:" + nativeFlag);

        if (adUnitEntity == null || placementEntity == null) {
            if (listener != null) {
                listener.onStart();
            }
            return;
        }

        final String placementId = placementEntity.getPlacementId();
        final String adSource = adUnitEntity.getAdSource();
        final String adUnitId = adUnitEntity.getAdUnitId();
        final String requestId = adUnitEntity.getNetworkAppId();
        final int totalLoopTime = adUnitEntity.getTotalLoopTime();
        final int loopTime = adUnitEntity.getLoopTime();
        final int cacheoPoolFlag = adUnitEntity.getCachePoolFlag();
        final int concurrentNum = adUnitEntity.getConcurrentNum();

        final String bidRequestId = placementEntity.getBidRequestId();
        final String configSessionId = placementEntity.getConfigSessionId();

        // A null adapter sends the request to the else branch, which writes no request records and
        // reports onStart unless the request was cancelled.
        final AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(adSource);

        Logger.log("[AdRequestExecutor]", "adapter name::::" + (adapter == null ? null : adapter.getAdapterName()) + "---source::::" + adSource);

        if (adapter != null) {

            AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",native load start,nativeFlag:" + nativeFlag);

            // Request-start records: mediation action 3000 and a request record with status -1.
            // Success later sends 3001 and status 1, and failure sends status 0 through
            // trackLoadFailure.
            MediationActionLog.getInstance().mediationActionLog(3000,
                    AdSource.getAdSourceFlag(adSource), placementId, adUnitId, requestId,
                    bidRequestId, configSessionId);

            FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource,
                    requestId, adUnitId, -1, "");

            // The adapter is initialised on every request, before its state listener is registered
            // and before the load starts.
            adapter.initAdapter(placementId, context, adUnitEntity, null);

            Logger.log("[AdRequestExecutor]", "loadTemplate====" + adapter.getAdapterName() + "---adSource:" + adSource);

            // Each template event looks up the app's native show listener from the default context
            // at the moment it fires. A listener registered after the load started still receives
            // impression, click and error events.
            adapter.registerNativeStateListener(placementId, new OnNativeTemplateStateListener() {
                @Override
                public void onTemplateImpression() {
                    AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",native impression,nativeFlag:" + nativeFlag);
                    MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                    OnNativeShowListener onNativeShowListener = mainContext.getTemplateNativeListener(placementId);
                    if (onNativeShowListener != null) {
                        onNativeShowListener.onTemplateImpression();
                    }

                    Logger.log("[AdRequestExecutor]", "onTemplateImpression --- listener : " + onNativeShowListener);
                }

                @Override
                public void onTemplateClick() {
                    AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",native click,nativeFlag:" + nativeFlag);
                    MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                    OnNativeShowListener onNativeShowListener = mainContext.getTemplateNativeListener(placementId);
                    if (onNativeShowListener != null) {
                        onNativeShowListener.onTemplateClick();
                    }

                    Logger.log("[AdRequestExecutor]", "onTemplateClick");
                }

                @Override
                public void onTemplateError(int nativeViewStatus, String msg) {
                    AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",native error,code:" + nativeViewStatus + ",message:" + msg + ",nativeFlag:" + nativeFlag);
                    MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                    OnNativeShowListener onNativeShowListener = mainContext.getTemplateNativeListener(placementId);
                    if (onNativeShowListener != null) {
                        onNativeShowListener.onTemplateError(nativeViewStatus, msg);
                    }

                    Logger.log("[AdRequestExecutor]", "onTemplateError");
                }
            });

            // The position goes to the adapter as well as to addToCache on success.
            adapter.loadAdapterNativeAd(adUnitEntity, adSize, placementEntity, position, new OnNativeLoadListener() {

                @Override
                public void onNativeLoadSuccess(List<NativeAd> nativeAdData) {
                    onNativeLoaded(nativeAdData, adUnitEntity, adSource, placementId, adUnitId, requestId, bidRequestId, configSessionId, totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, nativeFlag, adSize, placementEntity, position, listener);
                }

                @Override
                public void onNativeLoadFailed(int errorCode, String errorMsg) {
                    handleNativeLoadFailed(errorCode, errorMsg, adUnitEntity, placementId, nativeFlag, adSource, adUnitId, requestId, totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, listener);
                }
            });

        } else {

            Logger.log("[AdRequestExecutor]", "adapter null get for position : " + adUnitEntity.getSortPosition());

            // A missing adapter is treated as an immediate result, so the timeout is cleared
            // before the cancel check, just as in the callbacks.
            timeout = 0;

            // Cancel request
            if (cancelled) {
                setFinished(true);
                return;
            }

            if (listener != null) {
                listener.onStart();
            }
        }
    }

    /**
     * Native failure handler with the same order as the inline failure callbacks: clear the
     * timeout, return silently if cancelled, otherwise log and hand off to trackLoadFailure. The
     * unit entity is used only for its sort position in the trace.
     */
    private void handleNativeLoadFailed(int errorCode, String errorMsg, final AdUnitEntity adUnitEntity, String placementId, int nativeFlag, String adSource, String adUnitId, String requestId, int totalLoopTime, int loopTime, int cacheoPoolFlag, int concurrentNum, LifecycleListener listener) {
        Logger.log("[AdRequestExecutor]", "onNativeLoadFailed  get for position : " + adUnitEntity.getSortPosition());

        timeout = 0;

        // Cancel request
        if (cancelled) {
            setFinished(true);
            return;
        }

        AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",native load failed，nativeFlag:" + nativeFlag);

        trackLoadFailure(errorCode, errorMsg, listener, placementId, adSource, adUnitId, requestId, totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum);
    }

    /**
     * Shared failure reporter. The listener hears onStart first, then two failure records are
     * written: a waterfall event with status 0 and the load time, and a request record with status
     * 0. It leaves timeout, cancelled and finished alone, because callers handle those before
     * calling it.
     */
    private void trackLoadFailure(int errorCode, String errorMsg, LifecycleListener listener, String placementId, String adSource, String adUnitId, String requestId, int totalLoopTime, int loopTime, int cacheoPoolFlag, int concurrentNum) {
        if (listener != null) {
            listener.onStart();
        }

        // Code and message are joined with no separator: code 3 with "no fill" gives "3no fill",
        // and a null message gives "3null" through Java string concatenation.
        String errorMessage = errorCode + errorMsg;

        // Measured from requestStartTime, so it spans the whole request from load to this failure
        // callback.
        long loadTime = System.currentTimeMillis() - requestStartTime;

        FirebaseLog.getInstance().trackSDKWaterfallRequest(placementId, adUnitId,
                requestId, 0, errorMessage,
                totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, loadTime);

        FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource,
                requestId, adUnitId, 0, errorMessage);
    }

    /**
     * Checks that an adapter exists for the source, but loads through AdapterInvokeProxy; the
     * looked-up adapter serves only as that gate. Impressions and clicks go to the app's banner
     * show listener, loaded ads go to onBannerLoaded, and errors are handled inline.
     */
    private void loadBanner(MainContext context, final AdUnitEntity adUnitEntity, final AdSize adSize, PlacementEntity placementEntity, int position, final LifecycleListener listener) {
        final String adSource = adUnitEntity.getAdSource();
        final String placementId = placementEntity.getPlacementId();
        final String adUnitId = adUnitEntity.getAdUnitId();
        final String requestId = adUnitEntity.getNetworkAppId();
        final int totalLoopTime = adUnitEntity.getTotalLoopTime();
        final int loopTime = adUnitEntity.getLoopTime();
        final int cacheoPoolFlag = adUnitEntity.getCachePoolFlag();
        final int concurrentNum = adUnitEntity.getConcurrentNum();

        final String bidRequestId = placementEntity.getBidRequestId();
        final String configSessionId = placementEntity.getConfigSessionId();

        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(adSource);

        if (adapter != null) {

            AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",banner load start");

            MediationActionLog.getInstance().mediationActionLog(3000,
                    AdSource.getAdSourceFlag(adSource), placementId, adUnitId, requestId,
                    bidRequestId, configSessionId);

            FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource,
                    requestId, adUnitId, -1, "");

            AdapterInvokeProxy.getInstance().loadBannerAd(context, adSize, placementEntity, adUnitEntity, new OnBannerAdListener() {
                @Override
                public void onAdImpression() {
                    // Banner events return silently, before logging, when the default context
                    // gives no MainContext.
                    MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                    if (mainContext == null)
                        return;

                    AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",banner impression");

                    // Looked up by the executor's placementId field. When the request comes
                    // through load, it equals the captured placementId.
                    OnBannerShowListener onBannerShowListener = mainContext.getBannerShowListener(AdRequestExecutor.this.placementId);
                    if (onBannerShowListener != null) {
                        onBannerShowListener.onBannerImpression();
                    }
                }

                @Override
                public void onAdClick() {
                    MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                    if (mainContext == null)
                        return;

                    AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",banner click");

                    OnBannerShowListener onBannerShowListener = mainContext.getBannerShowListener(AdRequestExecutor.this.placementId);
                    if (onBannerShowListener != null) {
                        onBannerShowListener.onBannerClick();
                    }
                }

                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    onBannerLoaded(bannerAd, adSource, placementId, adUnitId, requestId, bidRequestId, configSessionId, totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, adUnitEntity, adSize, placementEntity, listener);
                }

                @Override
                public void onAdError(int errorCode, String errorMessage) {
                    // Same failure order as handleNativeLoadFailed: timeout cleared, cancelled
                    // results dropped, then trackLoadFailure.
                    timeout = 0;

                    // Cancel request
                    if (cancelled) {
                        setFinished(true);
                        return;
                    }

                    AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",banner load error,code:" + errorCode + ",message:" + errorMessage);

                    trackLoadFailure(errorCode, errorMessage, listener, placementId, adSource, adUnitId, requestId, totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum);
                }
            });

        } else {

            // With no adapter the request ends at once: the timeout is cleared, and the listener
            // gets onStart unless the request was cancelled.
            timeout = 0;

            // Cancel request
            if (cancelled) {
                return;
            }

            if (listener != null) {
                listener.onStart();
            }
        }
    }

    /**
     * Native success handler. It logs the success (mediation action 3001, request status 1,
     * waterfall with load time) before checking cancellation, then caches only the first ad of the
     * list; this method does not use any further entries.
     */
    private void onNativeLoaded(List<NativeAd> nativeAdData, AdUnitEntity adUnitEntity, String adSource, String placementId, String adUnitId, String requestId, String bidRequestId, String configSessionId, int totalLoopTime, int loopTime, int cacheoPoolFlag, int concurrentNum, int nativeFlag, AdSize adSize, PlacementEntity placementEntity, int position, LifecycleListener listener) {
        Logger.log("[AdRequestExecutor]", "onNativeLoadSuccess   get for position : " + adUnitEntity.getSortPosition());

        MediationActionLog.getInstance().mediationActionLog(3001,
                AdSource.getAdSourceFlag(adSource), placementId, adUnitId, requestId,
                bidRequestId, configSessionId);

        FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource,
                requestId, adUnitId, 1, "");

        long loadTime = System.currentTimeMillis() - requestStartTime;

        FirebaseLog.getInstance().trackSDKWaterfallRequest(placementId, adUnitId,
                requestId, 1, "",
                totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, loadTime);

        timeout = 0;

        // Cancel request
        if (cancelled) {
            setFinished(true);
            return;
        }

        // A null or empty list reports onStart as a failure would, but writes no failure records,
        // since the success records above were already sent.
        if (nativeAdData == null || nativeAdData.size() == 0) {
            if (listener != null) {
                listener.onStart();
            }
            return;
        }

        NativeAd nativeAd = nativeAdData.get(0);
        String adId = nativeAd.getAdId();

        if (TextUtils.isEmpty(adId)) {
            LogUtils.info("adId must not be null,check that if you generate or not!");
        }

        // The ad carries the unit's type as well as ad type 2, so a native loaded for a type-4
        // placement keeps its unit type 2 marker.
        nativeAd.setType(adUnitEntity.getType());
        nativeAd.setAdType(2);

        // Cache pool already full
        if ((requestType == 1 && AdCacheManager.getInstance().getCount(placementId) == CacheConfigManager.getInstance().getHighCacheSize(placementId))
                || (requestType == 0 && AdCacheManager.getInstance().getCountForType(placementId) == CacheConfigManager.getInstance().getLowCacheSize(placementId))) {
            setFinished(true);
            return;
        }

        // Flag 2, a native unit inside a type-4 placement, uses the addToCache overload without a
        // position, the same one banners use. Flag 1 passes the requested position.
        if (2 == nativeFlag) {
            // Put into the cache pool
            AdPlacementManager.getInstance().addNativePlacementSourceByAdId(adId, nativeAd);

            AdCacheManager.getInstance().addToCache(adUnitEntity.getCachePoolFlag(), adSize, placementEntity, adUnitEntity.getSortPosition(), nativeAd);

        } else {
            // Put into the cache pool
            AdPlacementManager.getInstance().addNativePlacementSourceByAdId(adId, nativeAd);

            AdCacheManager.getInstance().addToCache(adUnitEntity.getCachePoolFlag(), adSize, placementEntity, position, adUnitEntity.getSortPosition(), nativeAd);
        }

        AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",native load success,nativeFlag:" + nativeFlag);

        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Banner success handler, same order as onNativeLoaded but for a single ad: success records
     * first, then the cancel check, null check, type stamping with the ad size attached, pool
     * check and caching.
     */
    private void onBannerLoaded(BannerAd bannerAd, String adSource, String placementId, String adUnitId, String requestId, String bidRequestId, String configSessionId, int totalLoopTime, int loopTime, int cacheoPoolFlag, int concurrentNum, AdUnitEntity adUnitEntity, AdSize adSize, PlacementEntity placementEntity, LifecycleListener listener) {
        MediationActionLog.getInstance().mediationActionLog(3001,
                AdSource.getAdSourceFlag(adSource), placementId, adUnitId, requestId,
                bidRequestId, configSessionId);

        FirebaseLog.getInstance().trackSDKRequestNew(placementId, adSource,
                requestId, adUnitId, 1, "");

        long loadTime = System.currentTimeMillis() - requestStartTime;

        FirebaseLog.getInstance().trackSDKWaterfallRequest(placementId, adUnitId,
                requestId, 1, "",
                totalLoopTime, loopTime, cacheoPoolFlag, concurrentNum, loadTime);

        timeout = 0;

        // Cancel request
        if (cancelled) {
            setFinished(true);
            return;
        }

        if (bannerAd == null) {
            if (listener != null) {
                listener.onStart();
            }
            return;
        }

        String adId = bannerAd.getAdId();

        if (TextUtils.isEmpty(adId)) {
            LogUtils.info("adId must not be null,check that if you generate or not!");
        }

        String networkSourceName = bannerAd.getNetworkSourceName();
        if (TextUtils.isEmpty(networkSourceName)) {
            LogUtils.info("networkSourceName must not be null,check that if you generate or not!");
        }

        // set type
        bannerAd.setType(adUnitEntity.getType());
        bannerAd.setAdType(4);
        // The requested size is stored on the ad before it goes into the pool.
        bannerAd.setAdSize(adSize);

        // Cache pool already full
        if (requestType == 1 && AdCacheManager.getInstance().getCount(placementId) == CacheConfigManager.getInstance().getHighCacheSize(placementId)) {
            // The two limits are tested separately, and both compare for equality. For example,
            // with requestType 0 and a low cache size of 2, the ad is discarded only when
            // getCountForType is exactly 2.
            setFinished(true);
            return;
        }

        if (requestType == 0 && AdCacheManager.getInstance().getCountForType(placementId) == CacheConfigManager.getInstance().getLowCacheSize(placementId)) {
            setFinished(true);
            return;
        }

        // Put into the cache pool
        AdPlacementManager.getInstance().addBannerPlacementSourceByAdId(adId, bannerAd);

        // Only the unit's sort position is passed; the position given to load is not used for
        // banners.
        AdCacheManager.getInstance().addToCache(adUnitEntity.getCachePoolFlag(), adSize, placementEntity, adUnitEntity.getSortPosition(), bannerAd);

        AdLogger.log("[AdRequestExecutor]work for pid:" + placementId + ",banner load success");

        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Returns the unit from the last load that passed its null check, or null before any such
     * load.
     */
    public AdUnitEntity getAdUnitEntity() {
        return adUnitEntity;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Public, so owners can set it either way; inside this class it is only ever set to true.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Stays 0 until a load passes its null check.
     */
    public long getRequestStartTime() {
        return requestStartTime;
    }

    // Still waiting while a timeout is set and has not yet elapsed since the request started
    public boolean isWithinTimeout() {
        // A timeout of 0 or less, whether from the unit or cleared by a result, means the request
        // is not reported as pending.
        if (timeout <= 0) {
            return false;
        }

        // Reports pending only while DateUtils finds that timeout has not yet run out since
        // requestStartTime.
        if (!DateUtils.isExpired(requestStartTime, timeout)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the executor's own field, not the per-unit concurrent count the loaders log.
     */
    public int getConcurrentNum() {
        return concurrentNum;
    }
}
