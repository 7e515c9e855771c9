/*
 * Runs one mediated ad load through a third-party adapter and reports the result through an
 * ExecutorCallback. The four public load methods go through startLoad. It resolves the placement,
 * adapter, context and ad unit config, writes bid data into the ad unit, starts a timeout timer
 * and initialises the adapter. When init succeeds, it flushes BidMediator's queue for that
 * adapter, then runs the type-specific load. The fields timedOut, timeoutTimer and callback hold
 * state for a single load, and once the timer fires, later init-failure and load results are
 * dropped. Impression, click and template events are forwarded to MainContext listeners regardless
 * of the timer.
 */
package com.talvirio.sdk.adcache;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnNativeTemplateStateListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.Logger;

import java.util.List;

public class MediationExecutor {
    /**
     * Set by the timer's onFinish and never reset. Each load-result and init-failure handler
     * checks it first, so a late adapter answer is not reported after "time out".
     */
    private boolean timedOut = false;

    /**
     * Timer of the current load; cancelled by whichever result handler runs first.
     */
    private CountDownTimer timeoutTimer;

    /**
     * Copy of the caller's callback, read only by the timer's onFinish, which has no other way to
     * reach it.
     */
    private ExecutorCallback callback = null;

    /**
     * Stops the timer so it cannot also report "time out" after a real result; does nothing if
     * startTimeout has not run.
     */
    public void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * Type 2; count and adSize are passed on to the adapter's native load.
     */
    public void loadNativeAd(String adapterName, int count, AdSize adSize, String placementId,
                             SDKBidResponseEntity bid, boolean isBidRequest,
                             ExecutorCallback<NativeAd> adExecutorCallback) {
        startLoad(adapterName, placementId, 2, count, adSize, bid, isBidRequest, adExecutorCallback);
    }

    /**
     * Returns true when the load must stop. It reports only the first missing item, checked in the
     * order placement, adapter, context, ad unit config, each with code -1. A false result means
     * all four are non-null, which later steps rely on (placement.getPlacementId(), the
     * adUnitEntity setters). A null callback only suppresses the report.
     */
    private boolean checkPreconditions(ExecutorCallback callback, PlacementEntity placement,
                                       MainContext context, AdUnitEntity adUnitEntity,
                                       AbstractAdapter adapter) {
        if (placement == null) {
            if (callback != null) {
                callback.onExecutorFailed(-1, "placement not available");
            }
            return true;
        }

        if (adapter == null) {
            if (callback != null) {
                callback.onExecutorFailed(-1, "mediation branch error");
            }
            return true;
        }

        if (context == null) {
            if (callback != null) {
                callback.onExecutorFailed(-1, "mediation context error");
            }
            return true;
        }

        if (adUnitEntity == null) {
            if (callback != null) {
                callback.onExecutorFailed(-1, "config error");
            }
            return true;
        }
        return false;
    }

    /**
     * Label used in the start log line only; unknown types give an empty string.
     */
    private String typeName(int type) {
        switch (type) {
            case 3:
                return "reward";
            case 4:
                return "banner";
            case 2:
                return "native";
            case 5:
                return "interstitial";
        }
        return "";
    }

    /**
     * Nothing is started before checkPreconditions passes, so an early return leaves no timer to
     * cancel. After that, exactly one of the init listener or the catch block continues the load.
     */
    private void startLoad(String adapter, String placementId, int type, int count, AdSize adSize,
                           SDKBidResponseEntity bid, boolean isBidRequest, ExecutorCallback adExecutorCallback) {

        // Saved for the timer's onFinish.
        callback = adExecutorCallback;

        PlacementEntity placement = AdPlacementManager.getInstance().getPlacement(placementId);

        Logger.log("[MediationManagerExecutor]","invalid----" + placement+ "----placement:" + placementId);
        // The adapter is found by its resolved name (for example "FooMediation"), while the ad
        // unit config below uses the raw adapter name.
        AbstractAdapter abstractAdapter =
                AdUnitManager.getInstance().getAvailableAdapter(resolveAdapterName(adapter));

        MainContext context = (MainContext) ContextProxy.getDefaultContext();
        AdUnitEntity adUnitEntity = CacheConfigManager.getInstance().getThirdAdUnit(placementId, adapter);


        if (checkPreconditions(adExecutorCallback, placement, context,adUnitEntity, abstractAdapter)) return;

        AdLogger.log("[MediationManagerExecutor]work for pid:" + placementId +",mediation " + typeName(type) + " load start");

        // A non-empty configured id replaces the ad unit's own id; an empty or missing one leaves
        // it as it was.
        String adUnitId = CacheConfigManager.getInstance().getMopubId(placementId);
        if (!TextUtils.isEmpty(adUnitId)) {
            adUnitEntity.setAdUnitId(adUnitId);
        }

        applyBid(placementId, bid, adUnitEntity);
        AbstractAdapter adapterHold = abstractAdapter;
        // Started before init, so an init that never answers also ends in "time out". Its length
        // depends on the raw adapter name.
        startTimeout(adapter, abstractAdapter);

        try {
            adapterHold.initAdapterForResult(placementId, context, adUnitEntity, new OnAdapterInitListener() {
                @Override
                public void onInitSuccess() {
                    // Flushing first replays rewarded requests that were queued when this
                    // adapter's init failed; each runs in its own new executor. This handler does
                    // not check timedOut; the load listeners reached through dispatchLoad do.
                    BidMediator.getInstance().flushPending(adapter);
                    dispatchLoad(type, count, adSize, adapterHold,
                            adUnitEntity, placement, adExecutorCallback);
                }

                @Override
                public void onInitFailed() {
                    // After a timeout the timer has already reported failure and reset the
                    // adapter, so this result is dropped.
                    if (timedOut) return;
                    cancelTimeout();

                    // 初始化失败：激励视频请求交给 BidMediator 处理，其他类型直接回调失败
                    if (type == 3) {
                        // The adapter name becomes the BidMediator key and the placement becomes
                        // the request's adUnitId. The callback gets nothing here; it travels with
                        // the request and hears the replayed load's outcome. That happens once
                        // flushPending runs for this adapter, or straight away if the adapter was
                        // already flushed, because submit then dispatches at once.
                        BidMediator.PendingRequest request = BidMediator.getInstance()
                                .createRewardedRequest(adapter, placementId, bid, adExecutorCallback);
                        BidMediator.getInstance().submit(request);
                    } else if (adExecutorCallback != null) {
                        adExecutorCallback.onExecutorFailed(-1, "adapter init failed");
                    }
                }
            });

        } catch (Exception | Error e) {
            // Catching Error as well as Exception turns adapter crashes during init, such as
            // linkage errors, into an "adapter exception" failure instead of letting them reach
            // the caller.
            e.printStackTrace();
            if (timedOut) return;
            cancelTimeout();
            if (adExecutorCallback != null) {
                adExecutorCallback.onExecutorFailed(-1, "adapter exception");
            }
        }
    }

    /**
     * placement is non-null here because checkPreconditions has passed. A type with no case starts
     * no load, so only the timer ends it.
     */
    private void dispatchLoad(int type, int count, AdSize adSize, AbstractAdapter adapterHold,
                              AdUnitEntity adUnitEntity, PlacementEntity placement,
                              ExecutorCallback adExecutorCallback) {
        switch (type) {
            case 3:
                loadRewardedVideo(adapterHold, adUnitEntity, placement, adExecutorCallback);
                break;
            case 4:
                loadBanner(placement.getPlacementId(), adapterHold, adUnitEntity, adSize, placement, adExecutorCallback);
                break;
            case 2:
                loadNative(placement.getPlacementId(), count, adSize, adapterHold, adUnitEntity, placement, adExecutorCallback);
                break;
            case 5:
                loadInterstitial(adapterHold, adUnitEntity, placement, adExecutorCallback);
                break;
        }
    }

    public void startTimeout(String adapter, AbstractAdapter adapterHold) {
        // Exact match only: "MoPub" gets 120000 ms (2 minutes); every other name, including
        // "PrebidMoPub", gets 300000 ms (5 minutes). The 60000 ms interval makes onTick log the
        // remaining time about once a minute.
        long timeout = "MoPub".equals(adapter) ? 120000L : 300000L;
        timeoutTimer = new CountDownTimer(timeout, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("test", "onTick ===" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Set before the adapter is reset and the failure reported, so handlers running
                // afterwards see it and drop their result.
                timedOut = true;
                if (adapterHold != null) {
                    adapterHold.resetAdapter();
                }
                if (callback != null) {
                    callback.onExecutorFailed(-1, "time out");
                }
            }
        }.start();
    }

    /**
     * Appends "Mediation" to the adapter name, except that "PrebidMoPub" maps to "MoPubMediation"
     * and so shares that adapter. For example, "Foo" gives "FooMediation", and a null name gives
     * "nullMediation" through string concatenation.
     */
    private String resolveAdapterName(String adapter) {
        if ("PrebidMoPub".equals(adapter)) {
            return "MoPub" + "Mediation";
        }
        return adapter + "Mediation";
    }

    /**
     * Writes all four bid fields on every path, so values from an earlier bid cannot carry over if
     * the same AdUnitEntity object is reused. Example: a bid with isCriteoBid true and
     * isContainTopBid false sets criteoBid and its ad unit id, and clears preBid and the keywords.
     * A null bid clears all four.
     */
    private void applyBid(String placementId, SDKBidResponseEntity bid, AdUnitEntity adUnitEntity) {
        if (bid != null) {
            if (bid.isCriteoBid()) {
                adUnitEntity.setCriteoBid(true);
                adUnitEntity.setCriteoAdUnitId(bid.getCriteoAdUnitId());
            } else {
                adUnitEntity.setCriteoBid(false);
                adUnitEntity.setCriteoAdUnitId(null);
            }

            if (bid.isContainTopBid()) {
                adUnitEntity.setPreBid(true);
                adUnitEntity.setBidKeywords(bid.getKeywords());
            } else {
                adUnitEntity.setPreBid(false);
                adUnitEntity.setBidKeywords(null);
            }
        } else {
            adUnitEntity.setCriteoBid(false);
            adUnitEntity.setPreBid(false);
            adUnitEntity.setCriteoAdUnitId(null);
            adUnitEntity.setBidKeywords(null);
        }
        String adUnitId = CacheConfigManager.getInstance().getMopubId(placementId);
        if (!TextUtils.isEmpty(adUnitId)) {
            adUnitEntity.setAdUnitId(adUnitId);
        }
    }

    /**
     * The template listener is registered before the load call. Its three events look up the app's
     * OnNativeShowListener in MainContext at the moment each event fires, keyed by placementId.
     * They never touch the timer or the executor callback.
     */
    private void loadNative(String placementId, int count, AdSize adSize,
                            AbstractAdapter adapterHold, AdUnitEntity adUnitEntity,
                            PlacementEntity placement, ExecutorCallback<NativeAd> adExecutorCallback) {

        adapterHold.registerNativeStateListener(placementId, new OnNativeTemplateStateListener() {
            @Override
            public void onTemplateError(int code, String message) {

                AdLogger.log("[MediationManagerExecutor]work for pid:" + placementId +",mediation native error,code:" + code + ",message:" + message);

                MainContext context = (MainContext) ContextProxy.getDefaultContext();
                // Without a default context there is no listener to notify, so the event is only
                // logged.
                if (context == null) {
                    return;
                }

                OnNativeShowListener onExpressShowListener = context.getTemplateNativeListener(placementId);
                if (onExpressShowListener != null) {
                    onExpressShowListener.onTemplateError(code, message);
                }
            }

            @Override
            public void onTemplateImpression() {
                AdLogger.log("[MediationManagerExecutor]work for pid:" + placementId +",mediation native impression");
                MainContext context = (MainContext) ContextProxy.getDefaultContext();
                if (context == null) {
                    return;
                }

                OnNativeShowListener onExpressShowListener = context.getTemplateNativeListener(placementId);
                if (onExpressShowListener != null) {
                    onExpressShowListener.onTemplateImpression();
                }
            }

            @Override
            public void onTemplateClick() {
                AdLogger.log("[MediationManagerExecutor]work for pid:" + placementId +",mediation native click");
                MainContext context = (MainContext) ContextProxy.getDefaultContext();
                if (context == null) {
                    return;
                }

                OnNativeShowListener onExpressShowListener = context.getTemplateNativeListener(placementId);
                if (onExpressShowListener != null) {
                    onExpressShowListener.onTemplateClick();
                }
            }
        });
        adapterHold.loadAdapterNativeAd(adUnitEntity, adSize, placement, count, new OnNativeLoadListener() {
            @Override
            public void onNativeLoadSuccess(List<NativeAd> nativeAds) {
                // Only the first ad is passed on. A null or empty list still yields
                // onExecutorSuccess(null), so the callback has to accept a null ad.
                if (timedOut) return;
                cancelTimeout();
                NativeAd ad = null;
                if (nativeAds != null && nativeAds.size() > 0) {
                    ad = nativeAds.get(0);
                }
                if (adExecutorCallback != null) {
                    adExecutorCallback.onExecutorSuccess(ad);
                }
            }

            @Override
            public void onNativeLoadFailed(int code, String message) {
                // Failure codes and messages from the adapter are passed through unchanged.
                if (timedOut) return;
                cancelTimeout();
                if (adExecutorCallback != null) {
                    adExecutorCallback.onExecutorFailed(code, message);
                }
            }
        });
    }

    /**
     * Type 4; count is -1 because the banner case in dispatchLoad never passes a count.
     */
    public void loadBannerAd(String adapter, AdSize adSize, String placementId, SDKBidResponseEntity bid,
                             boolean isBidRequest,
                             ExecutorCallback<BannerAd> adExecutorCallback) {
        startLoad(adapter, placementId, 4, -1, adSize, bid, isBidRequest, adExecutorCallback);
    }

    /**
     * Type 5, with no count and no size.
     */
    public void loadInterstitialAd(String adapter, String placementId,
                                   SDKBidResponseEntity bid, boolean isBidRequest,
                                   ExecutorCallback<InterstitialAd> adExecutorCallback) {
        startLoad(adapter, placementId, 5, -1, null, bid, isBidRequest, adExecutorCallback);
    }

    /**
     * Type 3, the only type re-queued through BidMediator when adapter init fails.
     */
    public void loadRewardedVideoAd(String adapter, String placementId,
                                    SDKBidResponseEntity bid, boolean isBidRequest,
                                    ExecutorCallback<RewardedVideoAd> adExecutorCallback) {
        startLoad(adapter, placementId, 3, -1, null, bid, isBidRequest, adExecutorCallback);
    }

    /**
     * Both results check timedOut and cancel the timer first, so the caller does not also receive
     * "time out" after a real result.
     */
    private void loadRewardedVideo(AbstractAdapter adapterHold, AdUnitEntity adUnitEntity,
                                   PlacementEntity placement, ExecutorCallback<RewardedVideoAd> adExecutorCallback) {
        adapterHold.loadAdapterRewardedVideo(adUnitEntity, null, placement, new OnRewardedVideoLoadListener() {
            @Override
            public void onLoadSuccess(RewardedVideoAd rewardedVideoAd) {
                if (timedOut) return;
                cancelTimeout();
                if (adExecutorCallback != null) {
                    adExecutorCallback.onExecutorSuccess(rewardedVideoAd);
                }
            }

            @Override
            public void onLoadFailed(int code, String message) {
                if (timedOut) return;
                cancelTimeout();
                if (adExecutorCallback != null) {
                    adExecutorCallback.onExecutorFailed(code, message);
                }
            }
        });
    }

    /**
     * Load success and load errors go to the executor callback. Impressions and clicks go only to
     * the app's OnBannerShowListener, found in MainContext by placementId when each event fires.
     * Those two are forwarded even after a timeout.
     */
    private void loadBanner(String placementId, AbstractAdapter adapterHold, AdUnitEntity adUnitEntity, AdSize adSize,
                            PlacementEntity placement, ExecutorCallback<BannerAd> adExecutorCallback) {
        adapterHold.loadAdapterBannerAd(adUnitEntity, adSize, placement, null, new OnBannerAdListener() {
            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                if (timedOut) return;
                cancelTimeout();
                if (adExecutorCallback != null) {
                    adExecutorCallback.onExecutorSuccess(bannerAd);
                }
            }

            @Override
            public void onAdImpression() {
                AdLogger.log("[MediationManagerExecutor]work for pid:" + placementId +",mediation banner impression");
                MainContext context = (MainContext) ContextProxy.getDefaultContext();
                if (context == null) {
                    return;
                }

                OnBannerShowListener bannerShowListener = context.getBannerShowListener(placementId);
                if (bannerShowListener != null) {
                    bannerShowListener.onBannerImpression();
                }
            }

            @Override
            public void onAdClick() {
                AdLogger.log("[MediationManagerExecutor]work for pid:" + placementId +",mediation banner click");
                MainContext context = (MainContext) ContextProxy.getDefaultContext();
                if (context == null) {
                    return;
                }

                OnBannerShowListener bannerShowListener = context.getBannerShowListener(placementId);
                if (bannerShowListener != null) {
                    bannerShowListener.onBannerClick();
                }
            }

            @Override
            public void onAdError(int code, String message) {
                // An error is reported to the banner show listener as well as to the executor
                // callback, after the timer is cancelled.
                if (timedOut) return;
                cancelTimeout();

                AdLogger.log("[MediationManagerExecutor]work for pid:" + placementId +",mediation banner error,code:" + code + ",message:" + message);
                MainContext context = (MainContext) ContextProxy.getDefaultContext();
                if (context == null) {
                    return;
                }
                OnBannerShowListener bannerShowListener = context.getBannerShowListener(placementId);
                if (bannerShowListener != null) {
                    bannerShowListener.onBannerError(code, message);
                }

                if (adExecutorCallback != null) {
                    adExecutorCallback.onExecutorFailed(code, message);
                }
            }
        });
    }

    /**
     * Works the same way as the rewarded load: check timedOut, cancel the timer, then forward the
     * result.
     */
    private void loadInterstitial(AbstractAdapter adapterHold, AdUnitEntity adUnitEntity,
                                  PlacementEntity placement, ExecutorCallback<InterstitialAd> adExecutorCallback) {
        adapterHold.loadAdapterInterstitialAd(adUnitEntity, null, placement, new OnInterstitialLoadListener() {
            @Override
            public void onInterstitialLoadSuccess(InterstitialAd interstitialAd) {
                if (timedOut) return;
                cancelTimeout();
                if (adExecutorCallback != null) {
                    adExecutorCallback.onExecutorSuccess(interstitialAd);
                }
            }

            @Override
            public void onInterstitialLoadFailed(int code, String message) {
                if (timedOut) return;
                cancelTimeout();
                if (adExecutorCallback != null) {
                    adExecutorCallback.onExecutorFailed(code, message);
                }
            }
        });
    }
}
