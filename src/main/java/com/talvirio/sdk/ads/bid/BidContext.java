/*
 * Requests bid responses for a placement and reports them to an OnBidResponseListener. Both
 * getBidResponse and getOfflineResponse fill an SDKRequestEntity with the optional size, the
 * parent context's app key, token and geo, the installed-app list from CacheConfigManager, an ad
 * count and a request ID, then post it to RemoteSettings.BID_URL. getBidResponse goes through
 * BidManager and lets the caller choose the cache flag, while getOfflineResponse calls
 * DownloadManager directly with cache set to true. Replies are handled the same way in both: a
 * transport failure passes on the response's error number and message, a null body becomes code 3,
 * and a parsed but unsuccessful bid becomes code 2.
 */
package com.talvirio.sdk.ads.bid;

import android.content.Context;

import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.response.NetResponse;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.setting.remote.RemoteSettings;

public class BidContext extends BaseContext{
    public static final int BID_NONE = 0;
    public static final int BID_BANNER = 1;
    public static final int BID_VIDEO = 2;
    public static final int BID_INTERSTITIAL = 3;
    public static final int BID_NATIVE = 4;
    public static final int BID_REWARD_VIDEO = 5;

    private BidManager bidManager;
    public BidContext(BaseContext baseContext, Context context) {
        super(baseContext, context);
        bidManager = new BidManager(this);
    }

    /**
     * BID_BANNER fills the adCount parameter, so these requests carry an ad count of 1.
     */
    public void getBidResponse(boolean cache, String placementId, AdSize adSize, String requestId, OnBidResponseListener listener) {
        getBidResponse(cache, placementId,adSize, BID_BANNER,requestId,listener);
    }

    /**
     * Delegates with a null request ID, so a successful response is stamped with null.
     */
    public void getBidResponse(boolean cache, String placementId, AdSize adSize, final OnBidResponseListener listener) {
        getBidResponse(cache, placementId,adSize, null,listener);
    }

    public void getBidResponse(boolean cache, String placementId, AdSize adSize,int adCount, final String requestId, final OnBidResponseListener listener) {
        SDKRequestEntity requestEntity = new SDKRequestEntity();

        // Without an AdSize, width and height are not set here and keep the values
        // SDKRequestEntity starts with.
        if (adSize != null) {
            requestEntity.setW(adSize.getWidth());
            requestEntity.setH(adSize.getHeight());
        }
        requestEntity.initRequestEntity(context, parentContext.getAppInfo().getAppkey(), placementId, parentContext.getAppInfo().getToken());
        requestEntity.setGeo(parentContext.getGeo());

        requestEntity.setCache(cache);
        // The installed-app list is computed on the calling thread for each request.
        requestEntity.setAppCheckList(CacheConfigManager.getInstance().checkInstalledApps(context));
        requestEntity.setAdCount(adCount);
        requestEntity.setRequestId(requestId);

        bidManager.sendRequest(requestEntity, new ResponseCallback<SDKBidResponseEntity>() {
            @Override
            public void onFailure(NetResponse<SDKBidResponseEntity> netResponse) {
                if (listener != null) {
                    listener.onFailed(null,netResponse.getErrNum(), netResponse.getMessage());
                }
            }

            @Override
            public void onSuccess(NetResponse<SDKBidResponseEntity> netResponse) {
                // The request ID is copied onto the parsed entity only on success, so the listener
                // receives it together with the bid.
                SDKBidResponseEntity bidResponseEntity = netResponse.getData();
                if (bidResponseEntity != null) {
                    bidResponseEntity.parseBidData();
                    if (bidResponseEntity.isSuccess()) {
                        bidResponseEntity.setRequestId(requestId);
                        if (listener != null) {
                            listener.onSuccess(bidResponseEntity);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(null,2, "bid fail");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(null,3, "bid result null");
                    }
                }
            }
        });
    }

    /**
     * Bypasses BidManager and always sends cache as true. Its callbacks repeat those of
     * getBidResponse, so codes 2 and 3 mean the same here.
     */
    public void getOfflineResponse(final String placementId,final AdSize adSize,int adCount, final String requestId,final OnBidResponseListener listener) {
        SDKRequestEntity requestEntity = new SDKRequestEntity();

        if (adSize != null) {
            requestEntity.setW(adSize.getWidth());
            requestEntity.setH(adSize.getHeight());
        }
        requestEntity.initRequestEntity(context, parentContext.getAppInfo().getAppkey(), placementId, parentContext.getAppInfo().getToken());
        requestEntity.setGeo(parentContext.getGeo());

        requestEntity.setCache(true);

        requestEntity.setAppCheckList(CacheConfigManager.getInstance().checkInstalledApps(context));
        requestEntity.setAdCount(adCount);
        requestEntity.setRequestId(requestId);

        DownloadManager.getInstance().request(RemoteSettings.BID_URL, requestEntity, SDKBidResponseEntity.class, new ResponseCallback<SDKBidResponseEntity>() {
            @Override
            public void onSuccess(NetResponse<SDKBidResponseEntity> netResponse) {
                SDKBidResponseEntity bidResponseEntity = netResponse.getData();
                if (bidResponseEntity != null) {
                    bidResponseEntity.parseBidData();
                    if (bidResponseEntity.isSuccess()) {
                        bidResponseEntity.setRequestId(requestId);
                        if (listener != null) {
                            listener.onSuccess(bidResponseEntity);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(null,2, "bid fail");
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(null,3, "bid result null");
                    }
                }
            }

            @Override
            public void onFailure(NetResponse<SDKBidResponseEntity> netResponse) {
                if (listener != null) {
                    listener.onFailed(null,netResponse.getErrNum(), netResponse.getMessage());
                }
            }
        });
    }

    /**
     * Defaults to one ad and no request ID.
     */
    public void getOfflineResponse(String placementId, AdSize adSize, final OnBidResponseListener listener) {
        getOfflineResponse(placementId,adSize,1,null,listener);
    }

}
