/*
 * Sends bid requests for a BidContext: sendRequest posts the entity to RemoteSettings.BID_URL
 * through the shared DownloadManager and passes the reply, decoded as SDKBidResponseEntity, to the
 * callback.
 */
package com.talvirio.sdk.ads.bid;

import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.base.BaseContextRequest;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.setting.remote.RemoteSettings;

public class BidManager extends BaseContextRequest<BidContext> {

    public BidManager(BidContext context) {
        super(context);
    }

    public void sendRequest(SDKRequestEntity requestEntity, ResponseCallback<SDKBidResponseEntity> responseCallback){
        DownloadManager.getInstance().request(RemoteSettings.BID_URL, requestEntity, SDKBidResponseEntity.class, responseCallback);
    }

}
