/*
 * Sends banner ad requests: sendRequest posts the given entity to RemoteSettings.BANNER_URL
 * through the shared DownloadManager and passes the reply, decoded as SDKBannerAdResponseEntity,
 * to the callback.
 */
package com.talvirio.sdk.ads.banner;

import com.talvirio.sdk.net.base.BaseContextRequest;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.entity.SDKBannerAdResponseEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.setting.remote.RemoteSettings;

public class BannerRequest extends BaseContextRequest<BannerContext> {
    public BannerRequest(BannerContext context) {
        super(context);
    }

    public void sendRequest(SDKRequestEntity requestEntity, ResponseCallback<SDKBannerAdResponseEntity> responseCallback){
        DownloadManager.getInstance().request(RemoteSettings.BANNER_URL, requestEntity, SDKBannerAdResponseEntity.class, responseCallback);
    }
}
