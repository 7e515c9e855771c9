/*
 * Holds ad load requests per key until flushPending marks that key ready, then replays them
 * through new MediationExecutor instances; from then on, submit dispatches requests for that key
 * at once. Two maps share one lock. initStates holds true while a key is waiting, so submit
 * queues, and false once it has been flushed, so submit dispatches. pendingRequests holds the
 * queued requests. In the shown callers the key is an adapter name. MediationExecutor stores the
 * adapter as the request's placementId and the real placement as its adUnitId, and calls
 * flushPending(adapter) when that adapter finishes initialising.
 */
package com.talvirio.sdk.adcache;

import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BidMediator {

    /**
     * Queued requests per key, kept in submission order; read and written only while holding lock.
     */
    private Map<String, ArrayList<PendingRequest>> pendingRequests = new HashMap<>();

    /**
     * Per-key state: an absent key has never been seen, true means still waiting so requests are
     * queued, and false means flushed so requests go straight to dispatch.
     */
    private volatile Map<String, Boolean> initStates = new HashMap<>();

    /**
     * Static, so every instance shares this one guard for both maps.
     */
    private static final Object lock = new Object();

    public static BidMediator instance;

    /**
     * Carries the arguments needed to replay one MediationExecutor load later. type picks the load
     * call in dispatchRequest and starts at -1, which matches no case there, so a request without
     * setType does nothing when dispatched.
     */
    public static class PendingRequest {
        private String placementId;

        private int type = -1;

        private SDKBidResponseEntity bid;

        private AdSize adSize;

        private int count = -1;

        private String adUnitId;

        private ExecutorCallback callback;

        public AdSize getAdSize() {
            return adSize;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setBid(SDKBidResponseEntity bid) {
            this.bid = bid;
        }

        public void setCallback(ExecutorCallback callback) {
            this.callback = callback;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public int getType() {
            return type;
        }

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SDKBidResponseEntity getBid() {
            return bid;
        }

        public String getPlacementId() {
            return placementId;
        }

        public ExecutorCallback getCallback() {
            return callback;
        }

        public int getCount() {
            return count;
        }

        public String getAdUnitId() {
            return adUnitId;
        }
    }

    /**
     * Fills the fields common to every ad type; type stays at -1 until the caller sets it.
     */
    private PendingRequest createRequest(String placementId, String adUnitId, SDKBidResponseEntity bid, ExecutorCallback callback) {
        PendingRequest request = new PendingRequest();
        request.setPlacementId(placementId);
        request.setAdUnitId(adUnitId);
        request.setBid(bid);
        request.setCallback(callback);
        return request;
    }


    /**
     * Creates the shared instance on first use and checks again inside the class lock, so two
     * threads that both see null still produce a single instance.
     */
    public static BidMediator getInstance() {
        if (instance == null) {
            synchronized (BidMediator.class) {
                if (instance == null) {
                    instance = new BidMediator();
                }
            }
        }
        return instance;
    }

    /**
     * Maps type to a load call: 3 rewarded, 4 banner, 2 native, 5 interstitial; other values start
     * nothing. Each call gets a new executor because an executor's timer and timeout flag serve
     * one load only. The request's placementId fills the executor's adapter parameter and its
     * adUnitId fills the placement parameter, matching how createRewardedRequest is called.
     * isBidRequest is always false.
     */
    private void dispatchRequest(PendingRequest request) {
        String placementId = request.getPlacementId();
        int count = request.getCount();
        AdSize adSize = request.getAdSize();
        String adUnitId = request.getAdUnitId();
        SDKBidResponseEntity bid = request.getBid();
        int type = request.getType();
        ExecutorCallback callback = request.getCallback();
        switch (type) {
            case 3:
                new MediationExecutor().loadRewardedVideoAd(placementId, adUnitId, bid, false, callback);
                break;
            case 4:
                new MediationExecutor().loadBannerAd(placementId, adSize, adUnitId, bid, false, callback);
                break;
            case 2:
                new MediationExecutor().loadNativeAd(placementId, count, adSize, adUnitId, bid, false, callback);
                break;
            case 5:
                new MediationExecutor().loadInterstitialAd(placementId, adUnitId, bid, false, callback);
                break;
        }
    }


    /**
     * The first submit for an unseen key marks it waiting. Example: the first request for key A
     * sets A=true and queues [r1], and a second makes [r1, r2]. After flushPending("A"), a third
     * request is dispatched directly on the caller's thread. Dispatch happens after the lock is
     * released, so loads don't run while holding it.
     */
    public void submit(PendingRequest request) {
        String placementId = request.getPlacementId();
        boolean needInit = false;
        synchronized (lock) {
            if (initStates.containsKey(placementId)) {
                needInit = initStates.get(placementId);
            } else {
                initStates.put(placementId, true);
                needInit = true;
            }
            // 仍在等待初始化时先缓存请求，否则直接分发
            if (needInit) {
                // Get or create the queue; a key mapped to null is treated like an empty queue.
                ArrayList<PendingRequest> requests = new ArrayList<>();
                if (pendingRequests.containsKey(placementId)) {
                    requests = pendingRequests.get(placementId);
                    if (requests == null) {
                        requests = new ArrayList<>();
                    }
                }
                requests.add(request);
                pendingRequests.put(placementId, requests);
            }
        }
        if (!needInit) {
            dispatchRequest(request);
        }
    }

    /**
     * Marks the key flushed under the lock, then replays its queue in order outside the lock. The
     * early return stops a second flush from replaying the same list again. A key never seen
     * before is simply set to false, so later submits for it dispatch at once.
     */
    public void flushPending(String placementId) {
        if (initStates.containsKey(placementId) && !initStates.get(placementId)) return;
        ArrayList<PendingRequest> requests = null;
        synchronized (lock) {
            initStates.put(placementId, false);
            if (pendingRequests.containsKey(placementId)) {
                requests = pendingRequests.get(placementId);
            }
        }
        if (requests != null) {
            for (PendingRequest request : requests) {
                dispatchRequest(request);
            }
        }
    }

    /**
     * Type 3 routes the request to loadRewardedVideoAd in dispatchRequest.
     */
    public PendingRequest createRewardedRequest(String placementId, String adUnitId,
                                                SDKBidResponseEntity bid, ExecutorCallback callback) {
        PendingRequest request = createRequest(placementId, adUnitId, bid, callback);
        request.setType(3);
        return request;
    }

}
