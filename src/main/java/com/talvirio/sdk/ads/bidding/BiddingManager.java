/*
 * Runs a per-placement auction between a mediated ad, the highest DSP bid and a third-party
 * mediated ad, and renders DSP winners as HTML or VAST interstitials or as HTML banners.
 * requestPrebid fetches a bid response on the thread pool, and handleBidResponse stores it through
 * DspBidManager and preloads its HTML assets into a per-placement cache folder. selectWinner later
 * compares the three prices and records a BidEvent. Showing a DSP ad consumes its bid and triggers
 * the next prebid, either at once or from a 30-second main-thread timer that closing the ad can
 * cut short. Shared state lives in plain HashMaps on the singleton: in-flight flags, pending
 * timers, the last banner request per placement and the preload progress counters.
 */
package com.talvirio.sdk.ads.bidding;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.RevenueTracker;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.bidding.event.BidEvent;
import com.talvirio.sdk.ads.bidding.request.BidRequest;
import com.talvirio.sdk.ads.bidding.dsp.DspBid;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.c.CacheCallback;
import com.talvirio.sdk.ads.c.CacheManager;
import com.talvirio.sdk.ads.dsp.DspInterstitialShowActivity;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.ads.web.DspHtmlWebViewFactory;
import com.talvirio.sdk.ads.web.OfflineAdShowListener;
import com.talvirio.sdk.agreement.AgreementAdSize;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementParseListener;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.setting.remote.RemoteSettings;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKDeviceEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.DensityUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPool;
import com.talvirio.sdk.net.util.UrlHasher;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.MmkvStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton reached through getInstance; every map below is keyed by placement id except
 * resourceLoadStates, which is keyed by resource url.
 */
public class BiddingManager {

    private static BiddingManager instance;

    /**
     * Read only in preloadHtmlResources; while it is true, urls are not registered in
     * resourceLoadStates, although their downloads are still started.
     */
    private boolean preloadCancelled = false;

    /**
     * Counts download callbacks for the current preload batch; it is reset to 0 together with
     * resourceLoadStates once it reaches the number of registered urls.
     */
    private int loadedCount = 0;
    /**
     * Maps each resource url to a loaded flag for the current preload batch; its size is the
     * target that loadedCount must reach before the batch is treated as finished.
     */
    private Map<String, Boolean> resourceLoadStates = new HashMap<>();
    /**
     * In-flight flag per placement; requestPrebid refuses a placement while its flag is true, and
     * the failure, empty-response and handleBidResponse paths set it back to false.
     */
    private Map<String, Boolean> requestStates = new HashMap<>();
    /**
     * Pending timeout runnable per placement, posted by scheduleTimeout and kept here so
     * cancelScheduled can remove it from the handler queue.
     */
    private Map<String, Runnable> scheduledTasks = new HashMap<>();
    /**
     * Main-looper handler, so timeout runnables run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Last BidEvent built by buildBidResult for each placement, returned by getBidResult.
     */
    private Map<String, BidEvent> bidResults = new HashMap<>();


    /**
     * Holds the wrapping listener that showHtmlInterstitial registers per placement;
     * getShowListener reads it back.
     */
    public Map<String, OnInterstitialShowListener> showListeners = new HashMap<>();

    /**
     * Last BidRequest made by requestPrebid per placement; its AdSize is reused for follow-up
     * prebids and to size banner web views.
     */
    private Map<String, BidRequest> bannerRequests = new HashMap<>();

    /**
     * Lazily created singleton without synchronization. The Handler field posts to the main
     * looper.
     */
    public static BiddingManager getInstance() {
        if (instance == null) {
            instance = new BiddingManager();
        }
        return instance;
    }

    /**
     * Replaces any listener already stored for the placement.
     */
    public void setShowListener(String pid, OnInterstitialShowListener listener) {
        AdLogger.log("BiddingManagerset show listener pid:" + pid + ",listener:" + listener);
        showListeners.put(pid, listener);
    }

    public void putBannerRequest(String pid, BidRequest request) {
        bannerRequests.put(pid, request);
    }

    /**
     * Returns null when no prebid has been requested for the placement yet.
     */
    public BidRequest getBannerRequest(String pid) {
        if (bannerRequests.containsKey(pid)) {
            return bannerRequests.get(pid);
        }
        return null;
    }

    /**
     * Null when no request is stored, so a follow-up prebid for that placement passes a null size
     * and a banner falls back to wrap-content.
     */
    public AdSize  getAdSize(String placementId) {
        BidRequest request = getBannerRequest(placementId);
        if (null != request) {
            return request.getAdSize();
        }
        return null;
    }

    public OnInterstitialShowListener getShowListener(String pid) {
        AdLogger.log("BiddingManagerget show listener pid:" + pid);
        return showListeners.get(pid);
    }

    /**
     * Null until selectWinner has run for the placement.
     */
    public BidEvent getBidResult(String pid) {
        if (bidResults.containsKey(pid)) {
            return bidResults.get(pid);
        }
        return null;
    }

    /**
     * Same auction as selectWinner, with format type -1 passed on to the mediated-ad lookup.
     */
    public BidEvent getWinner(String pid) {
        return selectWinner(pid, -1);
    }

    private boolean isBiddingEnabled(String pid) {
        return RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(pid);
    }


    /**
     * Returns true only when bidding is enabled for the placement and DspBidManager already holds
     * a bid. If bidding is enabled without a bid, it starts an asynchronous prebid with the stored
     * size and returns false. If bidding is disabled, it returns false without making a request.
     */
    public boolean checkCachedOrPreload(String pid) {
        if (isBiddingEnabled(pid)) {
            if (DspBidManager.getInstance().hasBid(pid)) {
                return true;
            }else {
                requestPrebidAsync(pid, getAdSize(pid));
            }
        }

        return false;
    }

    /**
     * True when no timeout runnable is pending for the placement.
     */
    public boolean isNotScheduled(String pid) {
        return !scheduledTasks.containsKey(pid);
    }

    /**
     * Arms a one-shot 30000 ms timer. When it fires, it first clears its own entry, so
     * isNotScheduled turns true again, and then requests the next prebid. cancelScheduled stops it
     * early.
     */
    public void scheduleTimeout(final String pid) {
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                BiddingManager.this.cancelScheduled(pid);
                BiddingManager.this.requestPrebidAsync(pid, BiddingManager.this.getAdSize(pid));
            }
        };
        scheduledTasks.put(pid, timeoutTask);
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(timeoutTask, 30000L);
    }

    /**
     * Removes the runnable from both the handler queue and the map; a placement with no entry is
     * ignored.
     */
    public void cancelScheduled(String pid) {
        if (scheduledTasks.containsKey(pid)) {
            Runnable runnable = scheduledTasks.get(pid);
            if (null != runnable && null != handler){
                handler.removeCallbacks(runnable);
            }
            scheduledTasks.remove(pid);
        }
    }

    private void saveBidResult(String pid, BidEvent event) {
        bidResults.put(pid, event);
    }

    /**
     * Builds and stores the BidEvent for the placement. The notify id is taken from the winning
     * entity only when that entity is a DspBid; otherwise a fresh id is generated.
     */
    private BidEvent buildBidResult(
            String pid,
            NoxAd noxAd,
            float noxPrice,
            float dspPrice,
            DspBid<SDKBidResponseEntity> dspBid,
            NoxAd thirdAd,
            float thirdPrice,
            String win,
            String winSource,
            float winPrice,
            Object entity) {
        String bidderNotifyId = "";
        // Only a DSP winner carries a bidder notify id; mediated and third-party winners leave it
        // empty.
        if (entity instanceof DspBid) {

            DspBid dspBid2 = (DspBid) entity;
            bidderNotifyId = dspBid2.getBidderNotifyId();
        }
        // A DSP winner with a non-empty id on a bidding-enabled placement triggers
        // DspBidManager.notifyBidResult and keeps its id; every other case gets a fresh random id
        // instead.
        if (!TextUtils.isEmpty(bidderNotifyId) && RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(pid)) {
            DspBidManager.getInstance().notifyBidResult(pid);
        } else {
           // A random UUID with its dashes removed, which gives 32 hex characters.
           bidderNotifyId =  UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(bidderNotifyId)){
                bidderNotifyId = bidderNotifyId.replace("-", "");
            }
        }

        BidEvent bidEvent = new BidEvent();
        // Every event built here has bid type 1.
        bidEvent.setBidType(1);
        bidEvent.setBidderNotifyId(bidderNotifyId);
        bidEvent.setPlacementId(pid);
        bidEvent.setWinner(win);
        bidEvent.setWinSource(winSource);
        bidEvent.setWinPrice(winPrice);
        bidEvent.setWinEntity(entity);
        // DSP source and price are set only when a DSP bid exists, while the mediated and
        // third-party prices below are set even when their ad is null, in which case they are 0.
        if (null != dspBid) {
            bidEvent.setDspSource(dspBid.getSourceName());
            bidEvent.setDspPrice(dspPrice);
        }
        if (null != noxAd) {
            bidEvent.setNoxSource(noxAd.getNetworkSourceName());
            bidEvent.setNoxSourceId(noxAd.getSourceId());
        }
        bidEvent.setNoxPrice(noxPrice);
        if (null != thirdAd) {
            bidEvent.setThirdSource(thirdAd.getRealSourceName());
            bidEvent.setThirdSourceId(thirdAd.getRealSourceId());
        }
        bidEvent.setThirdPrice(thirdPrice);
        // Saving before returning means getBidResult reflects the latest auction even when nobody
        // won.
        saveBidResult(pid, bidEvent);
        return bidEvent;
    }

    /**
     * Collects a price from each of the three candidates, clamps negative prices to 0, picks the
     * highest and records it through buildBidResult. On ties, DSP beats both others, and the
     * third-party ad beats the mediated ad.
     */
    public BidEvent selectWinner(String pid, int formatType) {
        NoxAd ads =  BiddingNoxAdSource.getInstance().getAvailableAd(pid, formatType);
        float noxPrice = 0;
        String noxSource = null;
        if (null != ads) {
            BaseContext mainContext = ContextProxy.getDefaultContext();
            MainContext context = null;
            if (null != mainContext) {
                context = (MainContext)mainContext;
            }
            // The mediated ad's price counts unless the remote-config bidding limit for the
            // placement is over; with no default context the limit check is skipped and the price
            // counts.
            boolean limit = null != context && RCConfigManager.getInstance().isBiddingLimitOver(context.getContext(), pid );
            if (!limit) {
                // The mediated price is the ad's CPM, narrowed to float.
                noxPrice = (float) ads.getCpm();
                if (noxPrice < 0) {
                    noxPrice = 0;
                }
                noxSource = ads.getNetworkSourceName();
            }
        }

        // Only the highest-priced DSP bid held for the placement takes part in the auction.
        DspBid dspBid = DspBidManager.getInstance().getMaxPriceBid(pid);
        float dspPrice = 0;
        String dspSource = null;
        if (null != dspBid) {
            dspPrice = (float) dspBid.getPrice();
            if (dspPrice < 0) {
                dspPrice = 0;
            }
            dspSource = dspBid.getSourceName();
        }

        NoxAd thirdAd = ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd(pid);
        float thirdPrice = 0;
        String thirdSource = null;
        if (null != thirdAd) {
            // Revenue is multiplied by 1000 so it sits on the same per-thousand scale as the
            // mediated CPM; for example, 0.002 becomes 2.0.
            thirdPrice = (float) (thirdAd.getRevenue() * 1000);
            if (thirdPrice < 0) {
                thirdPrice = 0;
            }
            thirdSource = thirdAd.getRealSourceName();
            // nox price is dropped when nox bidding is limited
            boolean noxLimit = RCConfigManager.getInstance().isTelnoNoBiddingLimited(pid);
            // This check runs only when a third-party ad exists; without one, the mediated price
            // is kept as it is.
            if (noxLimit) {
                AdLogger.log("BiddingManager 200 bidding limited");
                noxPrice = 0;
            }else {
                AdLogger.log("BiddingManager 200 bidding not limited");
            }
        }

        //比较三方
        String win = null;
        String winSource = null;
        float winPrice = 0;
        Object winEntity = null;


        // Example: with DSP 1.5, mediated 2.0 and third-party 1.8, dspPrice < noxPrice and
        // noxPrice > thirdPrice, so the mediated ad wins at 2.0. With the third-party price at 2.0
        // instead, the else branch gives the tie to the third-party ad.
        if (dspPrice >= noxPrice) {
            if (dspPrice >= thirdPrice) {
                win = "TelnonoDsp";
                winSource = dspSource;
                winPrice = dspPrice;
                winEntity = dspBid;
            }else {
                // The third-party winner name comes from remote config per placement rather than
                // from a constant.
                win = RCConfigManager.getInstance().getRCConfigSource(pid);
                winSource = thirdSource;
                winPrice = thirdPrice;
                winEntity = thirdAd;
            }
        }else {
            if (noxPrice > thirdPrice) {
                win = "Telnono";
                winSource = noxSource;
                winPrice = noxPrice;
                winEntity = ads;
            }else {
                win = RCConfigManager.getInstance().getRCConfigSource(pid);
                winSource = thirdSource;
                winPrice = thirdPrice;
                winEntity = thirdAd;
            }
        }

        // no source has a price, so there is no winner
        if (dspPrice == 0 && noxPrice == 0 && thirdPrice == 0) {
            // winEntity is not reset here, so the stored event still carries whichever entity the
            // branches picked.
            win = null;
            winSource = null;
            winPrice = 0;
        }

        AdLogger.log("[Bidding] for " + pid +  ",judge win branch win:" + win + ",reason:telnono price(" + noxPrice + "),dsp price(" + dspPrice + "),max price(" + thirdPrice + ")");

        return buildBidResult(pid,ads, noxPrice, dspPrice, dspBid, thirdAd, thirdPrice, win, winSource, winPrice, winEntity);

    }

    /**
     * Runs requestPrebid on the shared thread pool so the network work stays off the caller's
     * thread.
     */
    public void requestPrebidAsync(final String pid, final AdSize size){

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BiddingManager.this.requestPrebid(pid, size);
            }
        });

    }

    /**
     * Starts at most one bid request per placement. It rejects an empty pid, a disabled placement
     * or a placement already in flight, then marks the placement in flight and records the request
     * size. Finally it asks the bid context for a response tagged with a fresh notify id. The
     * in-flight flag is cleared by the failure paths here or later by handleBidResponse.
     */
    public void requestPrebid(String pid, final AdSize size) {
        AdLogger.log("[Bidding] for " + pid + ",get prebid ad start");
        if(TextUtils.isEmpty(pid)) {
            AdLogger.log("[Bidding] for " + pid + ",get prebid failed,params is null");
            FirebaseLog.getInstance().trackBiddingRequest(0, pid, "", "pid is null");
            return;
        }
        //call bidding sdk
        if (!RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(pid) || isRequesting(pid)) {
            AdLogger.log("[Bidding] for " + pid + ",get prebid failed,not support or requesting");
            FirebaseLog.getInstance().trackBiddingRequest(0, pid, "", isRequesting(pid) ? "requesting" : "not enable");
            return;
        }
        // The flag is set before the remaining checks, so a second call during this request
        // returns early; the null-context branch below resets it.
        setRequesting(pid, true);

        // Stored before the request goes out, so getAdSize returns this size for follow-up prebids
        // and for banner layout.
        putBannerRequest(pid, new BidRequest(pid, size));

        // The bid context is looked up by name through ContextProxy; without it, no request is
        // sent.
        final BaseContext adContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
        if (null == adContext){
            setRequesting(pid, false);
            FirebaseLog.getInstance().trackBiddingRequest(0, pid, "", "params error");
            AdLogger.log("[Bidding] for " + pid + ",get prebid ad failed : context is null");
            return;
        }

        // A one-element array lets the anonymous listener read the id; finalFid holds the same
        // value.
        final String[] bidderNotifyId = new String[1];
        bidderNotifyId[0] =  UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(bidderNotifyId[0])){
            bidderNotifyId[0] = bidderNotifyId[0].replace("-", "");
        }
        final String finalFid = bidderNotifyId[0];
        // DspBidManager receives the same id that is sent with the request and reported to
        // FirebaseLog.
        DspBidManager.getInstance().setBidderNotifyId(pid,finalFid);

        // Status -1 marks a request start here; 0 is used for failures and 1 for received bids
        // throughout this class.
        FirebaseLog.getInstance().trackBiddingRequest(-1, pid, bidderNotifyId[0], "");
        ((BidContext)adContext).getBidResponse(false, pid, size, bidderNotifyId[0], new OnBidResponseListener() {
            @Override
            public void onSuccess(SDKBidResponseEntity entity) {
                if (entity != null) {
                    AdLogger.log("[Bidding] for " + pid + ",get prebid ad success");


                    // handleBidResponse clears the in-flight flag, either right away for HTML or
                    // after VAST parsing finishes.
                    handleBidResponse(adContext.getContext(), pid, entity);
                } else {
                    AdLogger.log("[Bidding] for " + pid + ",get prebid ad failed : response is null");
                    requestStates.put(pid, false);
                    FirebaseLog.getInstance().trackBiddingRequest(0, pid, finalFid, "get bidding response failed entity null");
                }
            }

            @Override
            public void onFailed(SDKBidResponseEntity entity, int code, String msg) {
                AdLogger.log("[Bidding] for " + pid + ",get prebid ad failed code:" + code + ",message:" + msg);
                requestStates.put(pid, false);
                FirebaseLog.getInstance().trackBiddingRequest(0, pid, finalFid, "get bidding response failed," + code + msg);
            }
        });
    }



    /**
     * Shows the DSP interstitial only when the bid wraps an SDKBidResponseEntity; a null bid or
     * any other entity type reports error -1 to the listener.
     */
    public void showInterstitialWithResult(String pid, DspBid<SDKBidResponseEntity>  winEntity, OnInterstitialShowListener listener) {
        AdLogger.log("[Bidding] for " + pid + ",show dsp interstitial ad with result");
        if (null != winEntity) {
            Object entity = winEntity.getEntity();
            if (null != entity && entity instanceof SDKBidResponseEntity){
                showDspInterstitial(pid, (SDKBidResponseEntity)entity, listener);
                return;
            }
        }
        AdLogger.log("[Bidding] for " + pid + ",show dsp banner ad with result,error:entity error");
        if (null != listener) {
            listener.onInterstitialError(-1, "show entity error");
        }
    }

    /**
     * Consumes the bid and starts the next prebid before rendering, so the next bid is fetched
     * even when rendering then fails. A null or unexpected entity reports error -1 without
     * consuming anything.
     */
    public void showBannerWithResult(String placementId, DspBid<SDKBidResponseEntity> maxPriceDspBid, NoxBannerView container, OnBannerShowListener listener) {
        AdLogger.log("[Bidding] for " + placementId + ",show dsp banner ad with result");
        if (null != maxPriceDspBid) {
            Object entity = maxPriceDspBid.getEntity();
            if (null != entity && entity instanceof SDKBidResponseEntity){
                //获取当前bid已经去请求，这边去请求一下下次bid
                DspBidManager.getInstance().consumeBid(placementId);
                BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance().getAdSize(placementId));

                showBannerHtml(placementId, (SDKBidResponseEntity)entity, container, listener);
                return;
            }
        }
        if (null != listener) {
            listener.onBannerError(-1, "show error,ad source is not normal");
        }
    }

    /**
     * Uses the highest-priced DSP bid held for the placement; when there is none, the listener
     * gets the error callback.
     */
    public void showBanner(String placementId, NoxBannerView container, OnBannerShowListener listener) {
        AdLogger.log("[Bidding] for " + placementId + ",show dsp banner ad");
        DspBid<SDKBidResponseEntity> maxPriceDspBid = DspBidManager.getInstance().getMaxPriceBid(placementId);
        showBannerWithResult(placementId, maxPriceDspBid, container, listener);
    }

    /**
     * Uses the highest-priced DSP bid held for the placement; when there is none, the listener
     * gets the error callback.
     */
    public void showInterstitial(String pid, OnInterstitialShowListener listener) {
        AdLogger.log("[Bidding] for " + pid + ",show dsp interstitial ad");
        DspBid<SDKBidResponseEntity> maxPriceDspBid = DspBidManager.getInstance().getMaxPriceBid(pid);
        showInterstitialWithResult(pid, maxPriceDspBid, listener);
    }

    /**
     * Checks the environment and ad data, takes the first ad, consumes the bid and arranges the
     * next prebid. It then reports the network state and shows the ad, using VAST for data type 2
     * and HTML for any other type.
     */
    private void showDspInterstitial(String pid, SDKBidResponseEntity entity, OnInterstitialShowListener listener) {
        AdLogger.log("[Bidding] for " +pid +  ",show dsp banner ad by telnono");
        final BaseContext adContext = (MainContext) ContextProxy.getDefaultContext();
        if (null == adContext || null == adContext.getContext()) {
            AdLogger.log("[Bidding] for " +pid +  ",show dsp banner ad by telnono,error:env error");
            if (null != listener) {
                listener.onInterstitialError(-1, "env error");
            }
            return;
        }

        if (null == entity.getAdDatas()|| entity.getAdDatas().size()==0){
            AdLogger.log("[Bidding] for " +pid +  ",show dsp banner ad by telnono,error:ad data null");
            if (null != listener) {
                listener.onInterstitialError(-1, "ad data null");
            }
            return;
        }

        // Only the first ad of the response is shown; it takes on the response request id so that
        // tracking and postbacks carry it.
        OfflineAd entityAdData =  entity.getAdDatas().get(0);
        entityAdData.setRequestId(entity.getRequestId());
        DspBidManager.getInstance().consumeBid(pid);

        // request the next bid now, or after a delay
        if (RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
            requestPrebidAsync(pid, getAdSize(pid));
        } else {
            // With the delayed mode, the next request fires after 30 s, or earlier if the ad is
            // closed while the timer is still pending.
            scheduleTimeout(pid);
        }

        trackDspShowNetState(adContext.getContext(), pid, entityAdData);

        if (entityAdData.getDataType() == 2){
            showVastInterstitial(pid, entityAdData, listener);
        }else {
            showHtmlInterstitial(adContext.getContext(), pid, entityAdData, listener);
        }
    }

    /**
     * Probes RemoteSettings.PROBE_URL on the thread pool and reports whether it answered HTTP 200,
     * together with device connectivity and connection type, for this show.
     */
    private void trackDspShowNetState(final Context context, final String placementId, final OfflineAd ad) {
        final String requestId = ad.getRequestId();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String fileUrl = RemoteSettings.PROBE_URL;
                int resultCode = DownloadManager.getInstance().getResponseCode(fileUrl);
                String connectType = DeviceUtils.getConnectionTypeString(context);
                if (resultCode == 200) {
                    FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, true, NetworkUtils.isNetworkAvailable(context), connectType, false);
                }else {
                    FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, false, NetworkUtils.isNetworkAvailable(context), connectType, false);
                }
            }
        };
        ThreadPool.getInstance().execute(task);
    }

    /**
     * Wraps the caller's listener with revenue, impression, click and error tracking and stores
     * the wrapper under the placement id. It then launches DspInterstitialShowActivity with the
     * HTML, request id, placement id and deeplink as extras.
     */
    private void showHtmlInterstitial(Context context, final String placementId, final OfflineAd offlineAd, final OnInterstitialShowListener originListener) {
        AdLogger.log("[Bidding] for " +placementId +  ",show dsp interstitial ad by telnono with html");
        setShowListener(placementId, new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                // Revenue comes from the ad price divided by 1000 in buildOfflineNoxAd.
                RevenueTracker.getInstance().notifyAdRevenue(buildOfflineNoxAd(placementId, OfflineAdManager.AdFormat.INTERSTITIAL,offlineAd));
                FirebaseLog.getInstance().trackBiddingShow(placementId, placementId);
                //upload impression
                OfflineAdManager.getInstance().postbackImpression(offlineAd);

                AdLogger.log("[Bidding] for " +placementId +  ",telnono show bidding ad interstitial onInterstitialImpression");
                if (null != originListener) {
                    originListener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialClick() {
                FirebaseLog.getInstance().trackBiddingClick(placementId, placementId);
                AdLogger.log("[Bidding] for " +placementId +  ",telnono show bidding ad interstitial onInterstitialClick");
                if (null != originListener) {
                    originListener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialClose() {
                AdLogger.log("[Bidding] for " +placementId +  ",telnono show bidding ad interstitial onInterstitialClose");
                // If the 30 s timer is still pending when the ad closes, it is cancelled and the
                // next prebid starts at once; in load-before-show mode the prebid was already
                // started in showDspInterstitial.
                if ((!RCConfigManager.getInstance().isBiddingLoadBeforeShow() && !BiddingManager.this.isNotScheduled(placementId))) {
                    BiddingManager.this.cancelScheduled(placementId);
                    BiddingManager.this.requestPrebidAsync(placementId, BiddingManager.this.getAdSize(placementId));
                }
                if (null != originListener) {
                    originListener.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialError(int code, String message) {
                FirebaseLog.getInstance().trackBiddingShowError(placementId, placementId, code +  message);
                AdLogger.log("[Bidding] for " +placementId +  ",telnono show bidding ad interstitial onInterstitialError code:" + code + ",message:" + message);
                if (null != originListener) {
                    originListener.onInterstitialError(code, message);
                }
            }
        });

        String html = offlineAd.getAdData();
        String deepLink = offlineAd.getDeeplink();
        String requestId = offlineAd.getRequestId();

        Intent intent = new Intent(context, DspInterstitialShowActivity.class);
        intent.putExtra("is_offline", false);
        intent.putExtra("request_id", requestId);
        intent.putExtra("ad_html", html);
        intent.putExtra("placementId", placementId);
        intent.putExtra("ad_deep_link", deepLink);
        // Android requires this flag when an activity is started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Shows the parsed VAST entity through AgreementManager and forwards error, impression, click
     * and close to the caller's listener, adding VAST-specific tracking. Unlike the HTML path, the
     * impression here does not post back through OfflineAdManager.
     */
    private void showVastInterstitial(final String placementId, final OfflineAd offlineAd, final OnInterstitialShowListener originListener) {
        AdLogger.log("[Bidding] for " +placementId +  ",show dsp interstitial ad by telnono with vast");
        final BaseContext adContext = (MainContext) ContextProxy.getDefaultContext();
        if (null == adContext || null == adContext.getContext()) {
            AdLogger.log("[Bidding] for " +placementId +  ",show dsp interstitial ad by telnono with vast,error:env error");
            if (null != originListener) {
                originListener.onInterstitialError(-1, "env error");
            }
            return;
        }

        // The VAST entity was attached by handleBidResponse after a successful parse; without it,
        // nothing is shown.
        final VastEntity vastEntity = offlineAd.getVastEntity();
        if (null == vastEntity){
            AdLogger.log("[Bidding] for " +placementId +  ",show dsp interstitial ad by telnono with vast,error:ad data null");
            if (null != originListener) {
                originListener.onInterstitialError(-1, "ad data null");
            }
            return;
        }
        FirebaseLog.getInstance().trackBiddingVastShowStart(placementId, vastEntity.getCreateId());
        AgreementManager.getInstance().show(adContext.getContext(), vastEntity, new AgreementShowListener() {

            @Override
            public void onShowError(int code, String msg) {
                FirebaseLog.getInstance().trackBiddingShowError(placementId, placementId, code +  msg);
                AdLogger.log("[Bidding] for " +placementId +  ",telnono show bidding ad interstitial onInterstitialError code:" + code + ",message:" + msg);
                if (null != originListener) {
                    originListener.onInterstitialError(code, msg);
                }
            }

            @Override
            public void onImpression() {
                RevenueTracker.getInstance().notifyAdRevenue(buildOfflineNoxAd(placementId, OfflineAdManager.AdFormat.INTERSTITIAL,offlineAd));
                FirebaseLog.getInstance().trackBiddingShow(placementId, placementId);
                FirebaseLog.getInstance().trackBiddingVastImpression(placementId, vastEntity.getCreateId());
                AdLogger.log("[Bidding] for " +placementId +  ",telnono show bidding ad interstitial onInterstitialImpression");
                if (null != originListener) {
                    originListener.onInterstitialImpression();
                }
            }

            @Override
            public void onMediaFinish() {
                FirebaseLog.getInstance().trackVastMediaFinish(placementId, "bidding");
            }

            @Override
            public void onEndCardShow() {
                FirebaseLog.getInstance().trackVastEndCardShow(placementId, "bidding");
            }

            @Override
            public void onClick(String url) {
                FirebaseLog.getInstance().trackBiddingClick(placementId, placementId);
                FirebaseLog.getInstance().trackVastClick(placementId, url, "bidding");
                AdLogger.log("[Bidding] for " +placementId +  ",telnono show bidding ad interstitial onInterstitialClick");
                if (null != originListener) {
                    originListener.onInterstitialClick();
                }
            }

            @Override
            public void onClose() {
                AdLogger.log("[Bidding] for " +placementId +  ",telnono show bidding ad interstitial onInterstitialClose");
                // Same early-prebid rule as the HTML close handler.
                if ((!RCConfigManager.getInstance().isBiddingLoadBeforeShow() && !BiddingManager.this.isNotScheduled(placementId))) {
                    BiddingManager.this.cancelScheduled(placementId);
                    BiddingManager.this.requestPrebidAsync(placementId, BiddingManager.this.getAdSize(placementId));
                }
                if (null != originListener) {
                    originListener.onInterstitialClose();
                }
            }
        });
    }

    /**
     * A missing or null entry counts as not requesting.
     */
    private boolean isRequesting(String pid) {
        if (requestStates.containsKey(pid)) {
            Object rs = requestStates.get(pid);
            if (rs != null) {
                return (boolean) rs;
            }
        }
        return false;
    }

    /**
     * Converts a DSP ad into a NoxAd for revenue reporting. The revenue is the price string
     * divided by 1000, so "2.5" gives 0.0025, and an unparsable or null price gives 0. BANNER maps
     * to MREC, INTERSTITIAL to INTERSTITIAL, and any other format to an empty string.
     */
    private NoxAd buildOfflineNoxAd(String pid, OfflineAdManager.AdFormat format, OfflineAd ad) {
        NoxAd noxAd = new NoxAd();
        noxAd.setPlacementId(pid);
        noxAd.setAdId(ad.getAdId());
        noxAd.setNetworkSourceName("Telnono");
        noxAd.setRealSourceName("Telnono");
        String adFormat = "";
        if (format == OfflineAdManager.AdFormat.BANNER) {
            adFormat = "MREC";
        }else {
            if (format == OfflineAdManager.AdFormat.INTERSTITIAL) {
                adFormat = "INTERSTITIAL";
            }
        }
        noxAd.setAdFormat(adFormat);
        try {
            double price = Double.parseDouble(ad.getPrice()) / 1000;
            noxAd.setRevenue(price);
        }catch (Exception e) {
            e.printStackTrace();
            noxAd.setRevenue(0d);
        }
        // The placement id serves as both the source id and the real source id.
        noxAd.setSourceId(pid);
        noxAd.setRealSourceId(pid);
        noxAd.setPrecisionType("DSPRETURN");
        noxAd.setCurrency("USD");
        return noxAd;
    }


    /**
     * Sizes the web view from the stored request size, converted from dp to px, or uses
     * wrap-content when no size is stored. It then loads the first ad's HTML centred in the
     * container. Any exception, including an empty ad list, ends in onBannerError with code -1.
     */
    private void showBannerHtml(String pid, SDKBidResponseEntity entity, NoxBannerView container, OnBannerShowListener listener) {
        AdLogger.log("[Bidding] for " +pid +  ",show dsp banner ad by telnono");
        try {
            AdSize size = getAdSize(pid);
            int adWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int adHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
            if (size != null) {
                adWidth = (int) DensityUtils.dp2px(container.getContext(), (double) size.getWidth().intValue());
                adHeight = (int) DensityUtils.dp2px(container.getContext(), (double) size.getHeight().intValue());
            }

            OfflineAd offlineAd =  entity.getAdDatas().get(0);
            String requestId = entity.getRequestId();
            offlineAd.setRequestId(requestId);
            String deeplink = offlineAd.getDeeplink();

            // A null web view is reported as an error, and nothing is added to the container.
            DspHtmlWebView webView = DspHtmlWebViewFactory.createDspWebView(container.getContext(), pid, requestId, deeplink, false, "show");
            if (webView == null) {
                if (null != listener) {
                    listener.onBannerError(-1, "create webview failed");
                }
                return;
            }

            webView.setOfflineAdShowListener(new OfflineAdShowListener() {
                @Override
                public void onAdImpression() {
                    AdLogger.log("[Bidding] for " +pid + ",show dsp banner ad,onAdImpression");
                    // Revenue is reported in the MREC format because this path uses
                    // AdFormat.BANNER.
                    RevenueTracker.getInstance().notifyAdRevenue(buildOfflineNoxAd(pid, OfflineAdManager.AdFormat.BANNER, offlineAd));
                    OfflineAdManager.getInstance().postbackImpression(offlineAd);
                    if(null != listener) {
                        listener.onBannerImpression();
                    }
                }

                @Override
                public void onAdShow(String s) {
                    AdLogger.log("[Bidding] for " +pid + ",show dsp banner ad,onAdClick");
                    if(null != listener) {
                        listener.onBannerClick();
                    }
                }

                @Override
                public void onAdError(int i, String s) {
                    AdLogger.log("[Bidding] for " + pid + ",show dsp banner ad,onAdError code:" + i + ",message:" +s);
                    if(null != listener) {
                        listener.onBannerError(i, s);
                    }
                }
            });

            String data = offlineAd.getAdData();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // The web view is attached centred with the computed size before its HTML is loaded.
            container.addView(webView, layoutParams);
            webView.loadHtml(false, data);

        }catch (Exception e) {
            if(null != listener) {
                listener.onBannerError(-1, "show exception");
            }
        }
    }


    private void setRequesting(String pid, boolean state) {
        requestStates.put(pid, state);
    }

    /**
     * Stores the first ad of a response as a DspBid. HTML ads are stored at once, followed by a
     * cache-size check and an asset preload. VAST ads are stored only after AgreementManager
     * parses the markup against the device's width and height. A null or empty ad list, a null
     * first ad or any exception falls through to clear the in-flight flag and log a failure.
     */
    private void handleBidResponse(final Context context, final String pid, final SDKBidResponseEntity entity) {
        final String requestId = entity.getRequestId();
        try  {
            List<OfflineAd> entityAdDatas = entity.getAdDatas();
            if (null != entityAdDatas && entityAdDatas.size() > 0 ) {
                final OfflineAd entityAdData = entityAdDatas.get(0);
                if (null != entityAdData) {
                    entityAdData.setRequestId(requestId);
                    // On the VAST path, the requesting flag is cleared only by the parse success,
                    // failure or cancel callbacks.
                    if (entityAdData.getDataType() == 2) {
                        //vast广告类型
                        SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
                        AgreementAdSize adSize = new AgreementAdSize(deviceEntity.getW(), deviceEntity.getH());

                        AgreementManager.getInstance().parseAgreementData(adSize, entityAdData.getAdData(), new AgreementParseListener() {
                            @Override
                            public void onStartParse() {
                            }

                            @Override
                            public void onParseSuccess(VastEntity vastEntity) {
                                entityAdData.setVastEntity(vastEntity);
                                saveDspBid(pid, entityAdData, entity);
                                setRequesting(pid, false);
                                FirebaseLog.getInstance().trackBiddingRequest(1, pid, requestId, "dsp got vast");
                            }

                            @Override
                            public void onParseFailed() {
                                setRequesting(pid, false);
                                FirebaseLog.getInstance().trackBiddingRequest(0, pid, requestId, "dsp parse failed,-1parse vast failed");
                            }

                            @Override
                            public void onParseCanceled() {
                                setRequesting(pid, false);
                            }
                        });

                    }else {
                        saveDspBid(pid, entityAdData, entity);
                        setRequesting(pid, false);
                        FirebaseLog.getInstance().trackBiddingRequest(1, pid, requestId, "dsp got html");

                        // clear the dsp cache once it has grown too large
                        long dspCacheFileSize = CacheManager.getInstance(context).getDirSize("Telnono/cache/dsp_" + pid);
                        // When getDirSize reports 40 or more for the placement, the cache folder
                        // is deleted and the dsp_file_size_sp values are cleared before new assets
                        // download.
                        if (dspCacheFileSize >= 40) {
                            clearDspCacheAndResource(pid);
                            MmkvStore.getInstance(context).clearAll2("dsp_file_size_sp");
                        }

                        // The bid is saved and the flag cleared before preloading starts, so a
                        // failed preload does not undo the stored bid.
                        preloadHtmlResources(context, pid, entity);
                    }


                    return;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        setRequesting(pid, false);
        FirebaseLog.getInstance().trackBiddingRequest(0, pid, requestId, "dsp parse failed,-1parse failed or null");
    }

    /**
     * Only data type 1 is handled. It reads the content attribute of a meta tag named preLoad from
     * the HTML, drops the first and last characters of that value and splits the rest on commas.
     * For content [u1,u2], it downloads u1 and u2; without such a tag, nothing is preloaded.
     */
    private void preloadHtmlResources(Context context, String pid, SDKBidResponseEntity response) {
        if (null == response) {
            return;
        }
        if (response.getAdDatas() != null && response.getAdDatas().size()!=0){
            List<OfflineAd> adDatas = response.getAdDatas();
            OfflineAd offlineData = adDatas.get(0);
            if (offlineData.getDataType() == 1) {
                String html = offlineData.getAdData();
                try {
                    String regex = "(?<=meta\\s?name=\\\"preLoad\\\"\\s?content=\\\").*?(?=\\\")";
                    String resources = findFirstMatch(regex, html);
                    if (null == resources) {
                        return;
                    }
                    resources = resources.substring(1, resources.length() - 1);
                    String[] urls = resources.split(",");
                    trackResourcePreLoad(pid, offlineData, context, "load_start", "");
                    // mark every url as not loaded yet
                    for (int i = 0; i < urls.length; i++) {
                        if (!preloadCancelled) {
                            String url = urls[i];
                            resourceLoadStates.put(url, false);
                        }
                    }
                    //start down load
                    for (int i = 0; i < urls.length; i++) {
                        String url = urls[i];
                        preloadResource(context, pid, url, offlineData);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }else {
            AdLogger.log("BiddingManager","preload dsp error,no data");
        }
    }

    /**
     * Returns the first whole-pattern match, or null when the content has none.
     */
    private String findFirstMatch(String regex, String content) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }else {
            return null;
        }
    }

    /**
     * Downloads one url into the placement's dsp cache folder, naming the file by the url hash
     * plus the text after the last dot. Invalid urls are skipped without a callback, and download
     * exceptions are only printed.
     */
    private void preloadResource(Context context, String pid, final String url, final OfflineAd offlineAd){
        AdLogger.log("BiddingManageronLoadResource url:" + url);
        if (URLUtil.isValidUrl(url)) {
            try {
                // When the url has no dot, lastIndexOf gives -1 and the suffix becomes the whole
                // url; a url ending in a dot gives an empty suffix and a bare hash name.
                String suffix = url.substring(url.lastIndexOf(".") + 1);
                String fileName = TextUtils.isEmpty(suffix) ? UrlHasher.hash(url) : UrlHasher.hash(url) + "." + suffix ;
                String dataType = "dsp";
                DownloadManager.getInstance().download(context, url, fileName, "Telnono/cache/dsp_" + pid, dataType, new CacheCallback(){
                    @Override
                    public void onResult(String result, String error) {
                        AdLogger.log("BiddingManageronLoadResource result:" + result);
                        // Every callback counts toward the batch total, whether it succeeded or
                        // failed.
                        loadedCount += 1;
                        // A result of "-1" marks a failed download; only a batch that ends on a
                        // success reports load_finish.
                        if (!"-1".equals(result)) {
                            // every resource has finished
                            if (loadedCount >= resourceLoadStates.size()) {
                                trackResourcePreLoad(pid, offlineAd, context, "load_finish", "");
                                loadedCount = 0;
                                resourceLoadStates.clear();
                                AdLogger.log("BiddingManagerWow html cache success");
                            }
                            boolean exist = resourceLoadStates.containsKey(url);
                            if (exist) {
                                resourceLoadStates.put(url, true);
                            }

                        }else {
                            if (loadedCount >= resourceLoadStates.size()) {
                                loadedCount = 0;
                                resourceLoadStates.clear();
                                AdLogger.log("BiddingManagerWow html cache failed");
                            }
                        }
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Uses the same PROBE_URL reachability check as trackDspShowNetState, reported together with
     * the preload stage and reason.
     */
    private void trackResourcePreLoad(String placementId, OfflineAd ad, final Context context, final String resultType, final String resultReason) {
        final String requestId = ad.getRequestId();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String fileUrl = RemoteSettings.PROBE_URL;
                int resultCode = DownloadManager.getInstance().getResponseCode(fileUrl);
                String connectType = DeviceUtils.getConnectionTypeString(context);
                if (resultCode == 200) {
                    FirebaseLog.getInstance().trackDspResourcePreLoad(placementId, requestId, true, NetworkUtils.isNetworkAvailable(context), connectType, resultType, resultReason);
                }else {
                    FirebaseLog.getInstance().trackDspResourcePreLoad(placementId, requestId, false,  NetworkUtils.isNetworkAvailable(context), connectType, resultType, resultReason);
                }

            }
        };
        ThreadPool.getInstance().execute(task);
    }

    /**
     * Deletes the placement's dsp cache folder under the cache root and does nothing without a
     * default context.
     */
    private void clearDspCacheAndResource(String pid) {
        final BaseContext context = (MainContext) ContextProxy.getDefaultContext();
        if (null == context || null == context.getContext()) {
            return;
        }
        String htmlCacheDir = CacheManager.getInstance(context.getContext()).getRootPath() + "Telnono/cache/dsp_" + pid;
        CacheManager.getInstance(context.getContext()).deleteDir(htmlCacheDir);
    }


    /**
     * Wraps the response in a DspBid priced from the ad's price string and hands it to
     * DspBidManager. A price that does not parse throws; on the HTML path, the catch in
     * handleBidResponse turns that into a failed request.
     */
    private void saveDspBid(String pid, OfflineAd entityAdData, SDKBidResponseEntity entity) {
        DspBid dspBid = new DspBid();
        dspBid.setEntity(entity);
        dspBid.setPrice(Float.parseFloat(entityAdData.getPrice()));
        dspBid.setRequestId(entityAdData.getRequestId());
        dspBid.setBidderName(entityAdData.getBidderName());

        // cache key from the pid and the current time
        dspBid.setCacheKey(UrlHasher.hash(pid + System.currentTimeMillis()));
        DspBidManager.getInstance().putBid(pid, dspBid);
    }



}
