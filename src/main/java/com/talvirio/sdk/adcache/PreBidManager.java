/*
 * Collects pre-bid data for a placement before an ad request and supports only the MoPub mediation
 * type. If Criteo pre-bid is enabled remotely, it initialises the Criteo adapter and marks a
 * shared response object as a Criteo bid. If MoPub pre-bid is enabled, it asks the bid context
 * asynchronously and merges that answer into the same object. Each path ends in one success or
 * failure call on the listener, and the MoPub path answers only when the bid context calls back.
 */
package com.talvirio.sdk.adcache;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.rcconfig.RCConfigManager;

public class PreBidManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static PreBidManager instance;

    public static PreBidManager getInstance() {
        if (instance == null) {
            instance = new PreBidManager();
        }
        return instance;
    }

    public void requestPreBid(int adFormat, String mediationType, final String placementId,
                              AdSize adSize, final OnBidResponseListener callback) {

        // The check is an exact, case-sensitive match, so any other value, including null, fails
        // immediately with "not support bid".
        if (!"MoPub".equals(mediationType)) {
            if (callback != null) {
                callback.onFailed(null, -1, "not support bid");
            }
            return;
        }
        // Both branches share this object, and the anonymous listener captures it, so Criteo
        // fields set first are still present when the MoPub result is merged in.
        final SDKBidResponseEntity bidResponse = new SDKBidResponseEntity();

        if (RCConfigManager.getInstance().isRCConfigCriteoPreBidSupport(placementId)) {
            AbstractAdapter abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter("Criteo");
            MainContext context = (MainContext) ContextProxy.getDefaultContext();

            // When the adapter or the context is missing, initialisation is skipped, but the
            // response is still marked as a Criteo bid below.
            if (abstractAdapter != null && context != null) {
                AdUnitEntity adUnitEntity = new AdUnitEntity();
                adUnitEntity.setNetworkAppId(RCConfigManager.getInstance().getRCConfigCriteoPreBidAppId(placementId));
                try {
                    abstractAdapter.initAdapter(placementId, context, adUnitEntity, null);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }

            bidResponse.setCriteoAdUnitId(RCConfigManager.getInstance().getRCConfigCriteoPreBidAdUnitId(placementId));
            bidResponse.setCriteoBid(true);
        }


        if (RCConfigManager.getInstance().isRCConfigMoPubPreBidSupport(placementId)) {
            // The bid context is looked up by this key string and cast, and a null result leads to
            // the "inner error" failure.
            BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
            if (bidContext != null) {
                bidContext.getBidResponse(false, placementId, adSize, new OnBidResponseListener() {
                    @Override
                    public void onSuccess(SDKBidResponseEntity sdkBidResponseEntity) {
                        // Fields are copied into the shared response instead of forwarding
                        // sdkBidResponseEntity, so any Criteo ad unit id and flag stay in the
                        // result.
                        if (sdkBidResponseEntity != null) {
                            bidResponse.setContainTopBid(sdkBidResponseEntity.isContainTopBid());
                            bidResponse.setId(sdkBidResponseEntity.getId());
                            bidResponse.setKeywords(sdkBidResponseEntity.getKeywords());
                            bidResponse.setSeatbid(sdkBidResponseEntity.getSeatbid());
                            bidResponse.setKeywordsMap(sdkBidResponseEntity.getKeywordsMap());
                            if (callback != null) {
                                callback.onSuccess(bidResponse);
                            }

                        } else {
                            if (callback != null) {
                                callback.onFailed(null, -1, "bid fail");
                            }
                        }
                    }

                    @Override
                    public void onFailed(SDKBidResponseEntity sdkBidResponseEntity, int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onFailed(null, errorCode, errorMsg);
                        }
                    }
                });

            } else {
                if (callback != null) {
                    callback.onFailed(null, -1, "inner error");
                }
            }

        } else {
            // Without MoPub pre-bid, the call succeeds only when the Criteo branch above ran.
            // Otherwise it fails with "prebid error".
            if (bidResponse.isCriteoBid()) {
                if (callback != null) {
                    callback.onSuccess(bidResponse);
                }

            } else {
                if (callback != null) {
                    callback.onFailed(null, -1, "prebid error");
                }
            }
        }
    }
}
